/*
 * Carries one fragment found by PrepareBoundSqlParser: its kind, its exact text, where it starts
 * in the SQL and which parameter mapping its '?' matches. GhostInterceptor uses begin and the
 * pattern length to splice the replacement into the SQL.
 */
package com.baidu.scan.safesdk.safesql.safemybatis;

public class ParseResult {
    /**
     * NAME marks a {{ ? }} fragment, ORDER a [[ ? ]] fragment, LIKE a quoted like literal holding
     * '?', and IN a bare in ? with no parentheses.
     */
    public enum TYPE {
        NAME,
        ORDER,
        LIKE,
        IN
    }

    //处理类型
    private TYPE type;
    //pattern
    private String pattern;
    //在sql中的序号
    private int begin;
    //在paramatermapping中的序号
    private int paramIndex;

    public ParseResult() {
    }

    public ParseResult(TYPE type, String pattern, int begin, int paramIndex) {
        this.type = type;
        this.pattern = pattern;
        this.begin = begin;
        this.paramIndex = paramIndex;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getParamIndex() {
        return paramIndex;
    }

    public void setParamIndex(int paramIndex) {
        this.paramIndex = paramIndex;
    }

    @Override
    public String toString() {
        return String.format("处理类型：%s\n关键SQL片段：%s\n关键片段在整个sql中的index：%d\n此片段在ParameterMapping中对应的序号：%d",
                type.toString(), pattern, begin, paramIndex);
    }
}
