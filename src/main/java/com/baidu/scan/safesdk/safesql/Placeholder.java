/*
 * Holds a SQL string with its placeholder items, ordered by start position, so that item i lines
 * up with argument i during substitution.
 */
package com.baidu.scan.safesdk.safesql;

import java.util.List;

class Placeholder {
    private String sql;
    private List<PlaceholderItem> placeholders;

    Placeholder(String sql, List<PlaceholderItem> placeholders) {
        this.sql = sql;
        this.placeholders = placeholders;
    }

    List<PlaceholderItem> getPlaceholders() {
        return placeholders;
    }

    String getSql() {
        return sql;
    }

    PlaceholderItem getItem(int idx) {
        return placeholders.get(idx);
    }

    int itemSize() {
        return placeholders.size();
    }
}
