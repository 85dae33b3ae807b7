/*
 * Holds reflective handles to private MyBatis fields. It uses them to read the mapped statement
 * from a statement handler and to overwrite a BoundSql's SQL, parameter mappings and parameter
 * object. The static block resolves the fields once. If a lookup throws, the exception is
 * swallowed, leaving that field and the ones after it null; the methods then meet this as a caught
 * NullPointerException. getMappedStatement, and the parameter part of setInvocation, go through
 * getDelegate, so they work only when the routing handler wraps a PreparedStatementHandler.
 */
package com.baidu.scan.safesdk.safesql.safemybatis;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.ibatis.executor.statement.BaseStatementHandler;
import org.apache.ibatis.executor.statement.PreparedStatementHandler;
import org.apache.ibatis.executor.statement.RoutingStatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Invocation;

/**
 * mybatis反射工具类
 */
public class GhostSetter {

    // 底层具体实现处理类的parameterobject field
    private static Field parameterField;

    // BaseStatementHandler中parameterHandler的field
    private static Field parameterHandlerField;

    // sql 底层sql field
    private static Field boundSqlSqlField;

    // sql 底层parametermapping field
    private static Field boundSqlParameterMappingsField;

    // sql 底层parameterobject field
    private static Field boundSqlParameterObjectField;

    // sql mappedstatement field
    private static Field mappedStatementField;

    // invocation 真实处理类delegate
    private static Field delegateField;

    static {
        try {
            /**
             * 初始化sql-mybatis相关field
             */
            try {
                // executor.parameter包中的DefaultParameterHandler
                parameterField = Class.forName("org.apache.ibatis.executor.parameter.DefaultParameterHandler")
                        .getDeclaredField("parameterObject");
            } catch (NoSuchFieldException | ClassNotFoundException e1) {
            }

            // The second class is tried only when the first is missing or lacks the field. If both
            // fail, control goes to the outer catch and every field stays null.
            if (parameterField == null) {
                // scripting.defaults包中的DefaultParameterHandler
                parameterField = Class.forName("org.apache.ibatis.scripting.defaults.DefaultParameterHandler")
                        .getDeclaredField("parameterObject");
            }

            // setAccessible is needed because each of these fields is private in its class.
            parameterField.setAccessible(true);

            parameterHandlerField = BaseStatementHandler.class.getDeclaredField("parameterHandler");
            parameterHandlerField.setAccessible(true);

            boundSqlSqlField = BoundSql.class.getDeclaredField("sql");
            boundSqlSqlField.setAccessible(true);

            boundSqlParameterMappingsField = BoundSql.class.getDeclaredField("parameterMappings");
            boundSqlParameterMappingsField.setAccessible(true);

            boundSqlParameterObjectField = BoundSql.class.getDeclaredField("parameterObject");
            boundSqlParameterObjectField.setAccessible(true);

            mappedStatementField = BaseStatementHandler.class.getDeclaredField("mappedStatement");
            mappedStatementField.setAccessible(true);

            delegateField = RoutingStatementHandler.class.getDeclaredField("delegate");
            delegateField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化invocation
     *
     * @param invocation
     * @param sql        修改后的sql（传递null表示不进行修改）
     * @param args       修改后的sql参数对应ParameterMapping（传递null表示不进行修改）
     * @param param      参数（传递null表示不进行修改）
     */
    public static void setInvocation(Invocation invocation, String sql, List<ParameterMapping> args, Object param) {
        RoutingStatementHandler routingStatementHandler = (RoutingStatementHandler) invocation.getTarget();
        if (routingStatementHandler == null) {
            return;
        }
        // Writes go into the BoundSql instance the handler holds, so later reads through
        // getBoundSql() see the new values.
        BoundSql boundSql = routingStatementHandler.getBoundSql();
        try {
            if (sql != null) {
                boundSqlSqlField.set(boundSql, sql);
            }

            if (args != null) {
                boundSqlParameterMappingsField.set(boundSql, args);
            }

            if (param != null) {
                // The parameter object is set both in the delegate's parameter handler and in the
                // BoundSql, so both holders see the merged map. If getDelegate returns null, the
                // field read throws NullPointerException and the catch ends the call. Any SQL and
                // mapping writes above are already applied by then.
                PreparedStatementHandler statementHandler = GhostSetter.getDelegate(routingStatementHandler);
                parameterField.set(parameterHandlerField.get(statementHandler), param);
                boundSqlParameterObjectField.set(boundSql, param);
            }
        } catch (IllegalAccessException | NullPointerException e) {
        }
    }

    /**
     * invocation的delegate
     *
     * @param routingStatementHandler
     * @return
     */
    public static PreparedStatementHandler getDelegate(RoutingStatementHandler routingStatementHandler) {
        PreparedStatementHandler preparedStatementHandler = null;
        try {
            // Only prepared-statement delegates are supported. Another delegate type gives null.
            preparedStatementHandler = (PreparedStatementHandler) delegateField.get(routingStatementHandler);
        } catch (IllegalAccessException | NullPointerException | ClassCastException e) {
        }
        return preparedStatementHandler;
    }

    /**
     * 通过反射获取sql mappedStatement
     *
     * @param routingStatementHandler
     * @return
     */
    public static MappedStatement getMappedStatement(RoutingStatementHandler routingStatementHandler) {
        PreparedStatementHandler statementHandler = getDelegate(routingStatementHandler);
        if (statementHandler != null) {
            try {
                // mappedStatement is declared on BaseStatementHandler, so it is read from the
                // delegate rather than from the routing handler.
                return (MappedStatement) mappedStatementField.get(statementHandler);
            } catch (IllegalAccessException | NullPointerException e) {
            }
        }
        return null;
    }
}
