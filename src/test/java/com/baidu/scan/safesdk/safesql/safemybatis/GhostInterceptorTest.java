/*
 * Runs mapper statements through MyBatis with GhostPlugin on an in-memory H2 table of ids 1 to 12
 * named n1 to n12, checking that #{} values used as an IN list, inside a quoted LIKE pattern, as a
 * {{ }} column and as a [[ ]] direction become working SQL. Other cases check that quoted
 * apostrophes, written-out lists, comments and foreach parameters don't shift a marker onto the
 * wrong value, and that STATEMENT-type ${} statements pass unchanged.
 */
package com.baidu.scan.safesdk.safesql.safemybatis;

import static org.junit.Assert.assertEquals;

import com.baidu.scan.safesdk.TestConfig;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.StatementType;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class GhostInterceptorTest {
    private static SqlSessionFactory factory;
    private static Configuration configuration;

    public interface Mapper {
        @Select("select name from t where id in #{ids} and name like '%#{part}%' order by {{ #{col} }} [[ #{dir} ]]")
        List<String> search(Map<String, Object> params);

        @Select("select name from t where id in (#{a}, #{b}) order by name [[ #{dir} ]]")
        List<String> pair(Map<String, Object> params);

        @Select("select name as \"o'k\" from t where id in #{ids} order by name [[ #{dir} ]]")
        List<String> quoted(Map<String, Object> params);

        @Select("<script>select id from t where id != #{zero} and (id in #{big} <foreach collection='fill' item='f'>"
                + "and id != #{f} </foreach>or id in #{small}) order by id</script>")
        List<Integer> twoLists(Map<String, Object> params);

        @Select("select name from t where id = ${id}")
        @Options(statementType = StatementType.STATEMENT)
        List<String> plain(Map<String, Object> params);
    }

    @BeforeClass
    public static void setUp() throws Exception {
        TestConfig.load();
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:ghost;DB_CLOSE_DELAY=-1");
        try (Connection c = dataSource.getConnection()) {
            c.createStatement().execute("create table t (id int, name varchar(20))");
            // system_range(1, 12) yields x = 1 to 12, giving rows (1, n1) to (12, n12).
            c.createStatement().execute("insert into t select x, 'n' || x from system_range(1, 12)");
        }
        configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(), dataSource));
        // MyBatis wraps each session's executor with the registered interceptors when the session
        // opens, so the plugin must be added before openSession.
        configuration.addInterceptor(new GhostPlugin());
        configuration.addMapper(Mapper.class);
        factory = new SqlSessionFactoryBuilder().build(configuration);
    }

    private static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void rewritesInLikeNameAndOrder() {
        // Trace: of ids 1, 2, 10 and 12 the names holding 1 are n1, n10 and n12; name'-- is
        // expected to act as name, and DESC sorts them n12, n10, n1.
        Map<String, Object> params = params("ids", Arrays.asList(1, 2, 10, 12), "part", "1", "col", "name'--", "dir", "DESC");
        // A new session each, so the second call is not answered from the session cache.
        for (Map<String, Object> map : Arrays.asList(params, new TreeMap<>(params))) {
            try (SqlSession session = factory.openSession()) {
                assertEquals(Arrays.asList("n12", "n10", "n1"), session.getMapper(Mapper.class).search(map));
            }
        }
    }

    @Test
    public void apostropheInADoubleQuotedNameLeavesLaterMarkersUnquoted() {
        try (SqlSession session = factory.openSession()) {
            // The apostrophe inside the double-quoted alias o'k must not disturb the later IN and
            // order markers; ids 1 and 2 descending give n2, n1.
            assertEquals(Arrays.asList("n2", "n1"), session.getMapper(Mapper.class).quoted(
                    params("ids", Arrays.asList(1, 2), "dir", "desc")));
        }
    }

    @Test
    public void writtenOutInListKeepsLaterMarkersOnTheirParameter() {
        try (SqlSession session = factory.openSession()) {
            // a and b are plain placeholders in a written-out list; dir must still bind to the
            // order marker, giving n2, n1.
            assertEquals(Arrays.asList("n2", "n1"), session.getMapper(Mapper.class).pair(params("a", 1, "b", 2, "dir", "desc")));
        }
    }

    @Test
    public void twoInListsKeepTheirOwnValues() {
        // zero comes first, then big with eleven ids, nine foreach values of 0, then small with id
        // 12; excluding 0 removes nothing, so each list must keep its own values to return ids 1
        // to 12.
        Map<String, Object> params = params("zero", 0, "small", Collections.singletonList(12),
                "big", Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11), "fill", Collections.nCopies(9, 0));
        try (SqlSession session = factory.openSession()) {
            assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12),
                    session.getMapper(Mapper.class).twoLists(params));
        }
    }

    @Test
    public void questionMarkInACommentBeforeOrderGivesNoValue() {
        String sql = "select name from t /* ? */ order by name [[ ? ]]";
        PrepareBoundSqlParser parser = new PrepareBoundSqlParser(sql);
        parser.parse();
        Map<String, Object> params = params("dir", "desc");
        BoundSql boundSql = new BoundSql(configuration, sql, Collections.singletonList(
                new ParameterMapping.Builder(configuration, "dir", String.class).build()), params);
        // The one mapping is dir = desc, yet the order marker found after the commented ? is
        // expected to give an empty string.
        assertEquals("", new GhostInterceptor().getValueFromBoundSqlByIndex(boundSql,
                parser.getParseResults()[0].getParamIndex(), params));
    }

    @Test
    public void otherStatementsRunUnchanged() {
        try (SqlSession session = factory.openSession()) {
            // MyBatis pastes ${id} into the text and runs it as a plain statement, so id 3 returns
            // n3.
            assertEquals(Arrays.asList("n3"), session.getMapper(Mapper.class).plain(params("id", 3)));
        }
    }
}
