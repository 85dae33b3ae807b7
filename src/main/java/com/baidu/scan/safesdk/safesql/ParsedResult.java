/*
 * Pairs the rewritten SQL text from placeholder substitution with the flat argument array bound to
 * its '?' markers.
 */
package com.baidu.scan.safesdk.safesql;

class ParsedResult {
    private String parsedSql;
    private Object[] args;

    ParsedResult(String parsedSql, Object[] args) {
        this.parsedSql = parsedSql;
        this.args = args;
    }

    String getParsedSql() {
        return parsedSql;
    }

    Object[] getArgs() {
        return args;
    }
}
