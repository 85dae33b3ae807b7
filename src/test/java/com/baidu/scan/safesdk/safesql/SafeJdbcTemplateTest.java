/*
 * Tests SafeJdbcTemplate on a four-row in-memory H2 table: :TABLE, :IN, :LIKE, :COL and :ORDER
 * markers draw values from the same argument list as ?, in order of appearance, and a null name or
 * list or a wrong argument count must throw InvalidParamException.
 */
package com.baidu.scan.safesdk.safesql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.scan.safesdk.TestConfig;
import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.util.Arrays;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class SafeJdbcTemplateTest {
    private static SafeJdbcTemplate template;

    @BeforeClass
    public static void createTable() throws Exception {
        TestConfig.load();
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:safejdbc;DB_CLOSE_DELAY=-1");
        template = new SafeJdbcTemplate(dataSource);
        template.execute("create table t (id int, name varchar(20))");
        for (Object[] row : new Object[][] {{1, "ann"}, {2, "bob"}, {3, "bea"}, {4, "carl"}}) {
            template.update("insert into t values (?, ?)", row);
        }
    }

    @Test
    public void rewritesMarkersIntoBoundParameters() {
        // Trace: t, list 1,2,3, pattern b, 0 for ?, column id;-- and DESC; among ids 1 to 3 only
        // bob and bea hold b, and descending id yields bea, bob.
        assertEquals(Arrays.asList("bea", "bob"), template.queryForList(
                "select name from :TABLE where id in :IN and name like '%:LIKE%' and id > ? order by :COL :ORDER",
                String.class, "t", "1,2,3", "b", 0, "id;--", "DESC"));
        assertEquals(Arrays.asList("ann"), template.queryForList(
                "select name from t where id in :IN and name like \":LIKE%\"", String.class,
                Arrays.asList(1, 2), "a"));
        // Only carl starts with car, so one row becomes dan, which the next line finds as id 4.
        assertEquals(1, template.update("update t set name = ? where name like ':LIKE%'", "dan", "car"));
        assertEquals(Arrays.asList(4), template.queryForList("select id from t where name = 'dan'", Integer.class));
        // The apostrophe inside the double-quoted alias must not open a string literal, or the ?
        // after it would stay unbound.
        assertEquals(Arrays.asList("bob"), template.queryForList("select name as \"o'k\" from t where id = ?", String.class, 2));
    }

    @Test
    public void markerCountMustMatchArgsAndNamesCannotBeNull() {
        String[] sqls = {"select name from t where id in :IN", "select name from :TABLE", "select ? from t"};
        Object[][] args = {{null}, {null}, {1, 2}};
        for (int i = 0; i < sqls.length; i++) {
            try {
                template.queryForList(sqls[i], String.class, args[i]);
                fail(sqls[i]);
            } catch (InvalidParamException expected) {
            }
        }
    }
}
