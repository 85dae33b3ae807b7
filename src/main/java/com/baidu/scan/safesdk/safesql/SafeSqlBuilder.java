/*
 * Builds SQL text piece by piece over a StringBuilder. Raw fragments are appended as given, table
 * and column names pass through SqlUtils.filterCharacters so that only letters, digits, '_', '$'
 * and whitelisted characters remain, and sort direction is limited to asc or desc. Each append
 * returns the builder for chaining; toString yields the text and the index methods search it.
 */
package com.baidu.scan.safesdk.safesql;

import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.util.HashSet;
import java.util.Set;

public class SafeSqlBuilder {
    private StringBuilder stringBuilder;

    public SafeSqlBuilder() {
        stringBuilder = new StringBuilder();
    }

    public SafeSqlBuilder append(String str) {
        // Raw text is not filtered; null is rejected rather than appended as the string "null".
        if (str == null) {
            throw new InvalidParamException("sql cannot be null");
        }
        stringBuilder.append(str);
        return this;
    }

    public SafeSqlBuilder appendCol(String column) throws InvalidParamException {
        return appendTableOrCol(column);
    }

    public SafeSqlBuilder appendCol(String column, char[] otherWhitelistOfCol) throws InvalidParamException {
        return appendTableOrCol(column, otherWhitelistOfCol);
    }

    public SafeSqlBuilder appendTable(String table) throws InvalidParamException {
        return appendTableOrCol(table);
    }

    public SafeSqlBuilder appendTable(String table, char[] otherWhitelistOfTable) throws InvalidParamException {
        return appendTableOrCol(table, otherWhitelistOfTable);
    }

    /**
     * Table and column names share this filter; with no whitelisted characters, "users; drop"
     * becomes "usersdrop".
     */
    private SafeSqlBuilder appendTableOrCol(String table) throws InvalidParamException {
        if (table == null) {
            throw new InvalidParamException("table and column cannot be null");
        }
        stringBuilder.append(SqlUtils.filterCharacters(table, null));
        return this;
    }

    private SafeSqlBuilder appendTableOrCol(String table, char[] otherWhitelistOfTable) throws InvalidParamException {
        if (table == null) {
            throw new InvalidParamException("table and column cannot be null");
        }
        // A null or empty extra list falls back to the configured whitelist alone.
        if (otherWhitelistOfTable == null || otherWhitelistOfTable.length == 0) {
            return appendTableOrCol(table);
        } else {
            // The char array becomes a set, which filterCharacters merges with the configured
            // whitelist.
            Set<Character> whitelist = new HashSet<>();
            for (char ch : otherWhitelistOfTable) {
                whitelist.add(ch);
            }
            stringBuilder.append(SqlUtils.filterCharacters(table, whitelist));
            return this;
        }
    }


    public SafeSqlBuilder appendOrder(String order) {
        // Case-insensitive: "DESC" gives desc, while null or any other value, such as
        // "descending", gives asc.
        if ("desc".equals(order == null ? null : order.toLowerCase())) {
            stringBuilder.append("desc");
        } else {
            stringBuilder.append("asc");
        }
        return this;
    }

    public String toString() {
        return stringBuilder.toString();
    }

    public int indexOf(String str) {
        return stringBuilder.indexOf(str);
    }

    public int indexOf(String str, int i) {
        return stringBuilder.indexOf(str, i);
    }

    public int lastIndexOf(String str) {
        return stringBuilder.lastIndexOf(str);
    }

    public int lastIndexOf(String str, int i) {
        return stringBuilder.lastIndexOf(str, i);
    }
}
