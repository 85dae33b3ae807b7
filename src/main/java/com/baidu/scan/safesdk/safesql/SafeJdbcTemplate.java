/*
 * Extends the Spring JDBC template so that query and update calls first expand custom placeholders
 * in the SQL. When the statement creator exposes its SQL, the template reads the setter's argument
 * array by reflection and has SqlUtils parse and substitute the placeholders. It then writes the
 * new SQL and arguments back into the creator and setter objects before delegating to the parent.
 * If the SQL or args cannot be read, the parent call runs unchanged.
 */
package com.baidu.scan.safesdk.safesql;

import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.lang.reflect.Field;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlProvider;

public class SafeJdbcTemplate extends JdbcTemplate {
    private static Logger logger = Logger.getLogger(SafeJdbcTemplate.class.getName());

    public SafeJdbcTemplate() {
    }

    public SafeJdbcTemplate(DataSource dataSource) {
        super(dataSource);
    }

    public SafeJdbcTemplate(DataSource dataSource, boolean lazyInit) {
        super(dataSource, lazyInit);
    }

    @Override
    public <T> T query(PreparedStatementCreator psc, PreparedStatementSetter pss, ResultSetExtractor<T> rse)
            throws DataAccessException, InvalidParamException {
        // Only creators that expose their SQL text can be rewritten; others go straight to the
        // parent.
        if (psc instanceof SqlProvider) {
            String sql = ((SqlProvider) psc).getSql();
            Object[] args = getArgs(pss);
            // No readable args field means there is nothing to substitute, so the statement runs
            // as given.
            if (args == null) {
                return super.query(psc, pss, rse);
            }

            Placeholder placeholder = SqlUtils.parsePlaceholder(sql);
            // A count mismatch between placeholders and args throws InvalidParamException here,
            // outside the try, so it reaches the caller.
            ParsedResult parsedResult = SqlUtils.substitutePlaceholder(placeholder, args);
            // Null when the SQL is null or empty; then the original statement runs.
            if (parsedResult != null) {
                try {
                    // The creator and setter are changed in place, so the parent call below sees
                    // the rewritten SQL and the expanded args.
                    setSql(psc, parsedResult.getParsedSql());
                    setArgs(pss, parsedResult.getArgs());
                } catch (Exception e) {
                    logger.info("update sql or args failed");
                }
            }
        }
        return super.query(psc, pss, rse);
    }

    @Override
    protected int update(PreparedStatementCreator psc, PreparedStatementSetter pss)
            throws DataAccessException, InvalidParamException {
        // Same rewrite as in query, applied before the parent update.
        if (psc instanceof SqlProvider) {
            String sql = ((SqlProvider) psc).getSql();
            Object[] args = getArgs(pss);
            if (args == null) {
                return super.update(psc, pss);
            }

            Placeholder placeholder = SqlUtils.parsePlaceholder(sql);
            ParsedResult parsedResult = SqlUtils.substitutePlaceholder(placeholder, args);
            if (parsedResult != null) {
                try {
                    setSql(psc, parsedResult.getParsedSql());
                    setArgs(pss, parsedResult.getArgs());
                } catch (Exception e) {
                    logger.info("update sql or args failed");
                }
            }
        }
        return super.update(psc, pss);
    }

    /**
     * get args from the PreparedStatementSetter.
     * @return null if field `args` cannot be read.
     */
    private Object[] getArgs(PreparedStatementSetter pss) {
        try {
            // getDeclaredField looks only at the setter's own class, not its superclasses, so the
            // field must be declared there under this exact name.
            Field field = pss.getClass().getDeclaredField("args");
            field.setAccessible(true);
            return (Object[]) field.get(pss);
        } catch (Exception e) {
            logger.info("get args failed " + e);
            return null;
        }
    }

    private void setArgs(PreparedStatementSetter pss, Object[] newArgs) throws Exception {
        Field field = pss.getClass().getDeclaredField("args");
        field.setAccessible(true);
        field.set(pss, newArgs);
    }

    private void setSql(PreparedStatementCreator psc, String newSql) throws Exception {
        Field field = psc.getClass().getDeclaredField("sql");
        field.setAccessible(true);
        field.set(psc, newSql);
    }
}
