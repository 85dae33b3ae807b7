/*
 * Checks that SafeSqlBuilder and SqlUtils.filterCharacters reduce names to letters (CJK included),
 * digits, underscore, dollar and dot, plus any characters passed as allowed, and that an order
 * direction comes out lower-case.
 */
package com.baidu.scan.safesdk.safesql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.baidu.scan.safesdk.TestConfig;
import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class SafeSqlBuilderTest {

    @BeforeClass
    public static void loadConfig() throws Exception {
        TestConfig.load();
    }

    @Test
    public void buildsSqlFromFilteredNames() {
        String sql = new SafeSqlBuilder().append("select ").appendCol("name;--").append(" from ")
                .appendTable("db.user`s").append(" order by ").appendCol("a-b", new char[] {'-'}).append(" ")
                .appendOrder("DESC; drop table x").toString();
        // The order text with extra SQL is expected to come out as asc, while plain DESC below
        // gives desc; the hyphen in a-b survives only because it was passed as allowed.
        assertEquals("select name from db.users order by a-b asc", sql);
        assertEquals("desc", new SafeSqlBuilder().appendOrder("DESC").toString());
    }

    @Test
    public void filterCharactersKeepsWordCharactersAndWhitelists() {
        assertEquals("usr_$1.中", SqlUtils.filterCharacters("u's r_$1. 中*", null));
        assertEquals("a-b.c", SqlUtils.filterCharacters("a-b.c/", Collections.singleton('-')));
        assertNull(SqlUtils.filterCharacters(null, null));
        // Null through filterCharacters stays null, yet appendTable must reject it.
        try {
            new SafeSqlBuilder().appendTable(null);
            fail();
        } catch (InvalidParamException expected) {
        }
    }
}
