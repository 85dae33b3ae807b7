package com.baidu.scan.safesdk.safesql.safemybatis;

import java.sql.Connection;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;

/**
 * The MyBatis plugin a caller registers (configuration.addInterceptor or &lt;plugins&gt;). Each
 * prepare gets a new GhostInterceptor, since that keeps per-statement state.
 */
@Intercepts(@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class}))
public class GhostPlugin implements Interceptor {
    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        return new GhostInterceptor().process(invocation);
    }
}
