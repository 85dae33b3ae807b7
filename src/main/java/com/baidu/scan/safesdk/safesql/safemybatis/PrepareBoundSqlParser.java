/*
 * Scans a prepared SQL string once, left to right, and records the fragments that GhostInterceptor
 * must rewrite. Outside quotes it gathers characters into a word until a delimiter, and remembers
 * the last word and where it starts. When a '?' follows in, {{ or [[, it records an IN, NAME or
 * ORDER fragment; a '?' inside a quoted literal right after like yields a LIKE fragment.
 * parameterIndex counts placeholders as they are met, so each paramIndex points into the parameter
 * mappings. parse must run before getParseResults, which returns null until then.
 */
package com.baidu.scan.safesdk.safesql.safemybatis;

import java.util.ArrayList;
import java.util.List;

public class PrepareBoundSqlParser {
    //解析的sql语句
    private String sql;
    //参数的位置信息，从0开始
    private int parameterIndex = 0;
    //buff
    private List<Character> buff = new ArrayList<>();
    //缓冲区指针
    private int buffIndex = 0;
    //上个函数词汇
    private String keyword = "";
    //上个函数词汇开始的位置
    private int keywordIndex = -1;
    //解析结果
    private ParseResult[] parseResults;

    public PrepareBoundSqlParser(String sql) {
        this.sql = sql;
    }

    public ParseResult[] getParseResults() {
        return parseResults;
    }

    /**
     * Also clears the buffer, so the next word starts empty.
     */
    private String charToString(List<Character> arr) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < arr.size(); i++) {
            result.append(arr.get(i));
        }
        arr.clear();
        return result.toString();
    }

    /**
     * 解析prepareBoundSql中的关键函数：like、in、限定field、order
     */
    public void parse() {
        //处理结果
        List<ParseResult> results = new ArrayList<>();

        //分隔符集合（截取关键函数）
        List<Character> delimiters = new ArrayList<>();
        delimiters.add(' ');
        delimiters.add('\n');
        delimiters.add('=');
        // '?' is a delimiter so that a word such as {{ or in directly before it is flushed into
        // keyword in the same step that checks the '?'.
        delimiters.add('?');
        delimiters.add('.');
        delimiters.add('(');
        delimiters.add(')');
        delimiters.add(',');

        //在字符串中表记
        int flagDouble = 0;
        int flagSingle = 0;

        //双引号对应位置
        int doubleQuotePosition = -1;
        //单引号对应位置
        int singleQuotePosition = -1;

        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (flagDouble == 0 && flagSingle == 0) {
                // The buffIndex check keeps a run of delimiters from overwriting keyword, so in (
                // ? still sees in as the last word.
                if (delimiters.contains(ch) && buffIndex != 0) {
                    keyword = charToString(buff);
                    // keywordIndex is the word's start. For example, with in at 10 and a space at
                    // 12, it is 12 - 2 = 10.
                    keywordIndex = i - keyword.length();
                    buffIndex = 0;
                } else if (!delimiters.contains(ch)) {
                    buff.add(ch);
                    buffIndex++;
                }
            }
            // Each quote toggles its own flag, unless it appears inside the other kind of quote,
            // where it is part of that literal.
            if (ch == '"' && flagSingle == 0) {
                flagDouble = flagDouble ^ 1;
                doubleQuotePosition = flagDouble != 0 ? i : -1;
            } else if (ch == '\'' && flagDouble == 0) {
                flagSingle = flagSingle ^ 1;
                singleQuotePosition = flagSingle != 0 ? i : -1;
            }
            if (ch == '?') {
                if (flagDouble == 0 && flagSingle == 0) {
                    if (keyword.equalsIgnoreCase("in")) {
                        //in sql
                        String substring = sql.substring(keywordIndex, i + 1);
                        // A parenthesized list such as in (?, ?) already has its placeholders, so
                        // they are only counted and skipped. The text up to ')' is in (?, ?, which
                        // splits into 3 parts, so parameterIndex grows by 2.
                        if (substring.contains("(")) {
                            //查找第一个')'
                            for (int j = i; j < sql.length() - 1; j++) {
                                if (sql.charAt(j) == ')') {
                                    //计算in sql拼接了几个paramater
                                    substring = sql.substring(keywordIndex, j);
                                    int parameterNum = substring.split("\\?", -1).length - 1;

                                    parameterIndex += parameterNum;
                                    // Resuming at j lets the ')' be handled as a delimiter on the
                                    // next pass. continue skips the single increment below,
                                    // because the count was already added.
                                    i = j - 1;
                                    break;
                                }
                            }
                            continue;
                        }

                        results.add(processIn(i));
                    } else if (keyword.equalsIgnoreCase("{{")) {
                        //名称
                        ParseResult parseResult = processName(i);
                        if (parseResult != null) {
                            results.add(parseResult);
                        }
                    } else if (keyword.equalsIgnoreCase("[[")) {
                        //order
                        ParseResult parseResult = processOrder(i);
                        if (parseResult != null) {
                            results.add(parseResult);
                        }
                    }
                    // Each '?' outside quotes that reaches this point counts as one placeholder,
                    // whatever keyword precedes it.
                    parameterIndex++;
                } else if (keyword.equalsIgnoreCase("like")) {
                    //like
                    ParseResult parseResult;
                    // The condition reduces to flagDouble != 0: inside a double-quoted literal the
                    // closing quote searched for is a double quote, otherwise a single quote.
                    if ((flagDouble != 0 && flagSingle != 0 && doubleQuotePosition < singleQuotePosition)
                            || flagDouble != 0) {
                        parseResult = processLike('"', i);
                        // The jump below skips the closing quote, so its flag is cleared here by
                        // hand. Without this, the rest of the SQL would be treated as quoted.
                        flagDouble = flagDouble ^ 1;
                    } else {
                        parseResult = processLike('\'', i);
                        flagSingle = flagSingle ^ 1;
                    }
                    if (parseResult != null) {
                        results.add(parseResult);
                        // Continues right after the closing quote. paramIndex was taken before
                        // this increment, so the LIKE's own '?' keeps the current index.
                        i = parseResult.getBegin() + parseResult.getPattern().length() - 1;
                        parameterIndex++;
                    }
                }
            }
        }

        parseResults = results.toArray(new ParseResult[results.size()]);
    }

    /**
     * like语句抽取
     *
     * @param endPattern 结束引号
     * @param begin      关键片段开始位置
     * @return 解析结果
     */
    public ParseResult processLike(char endPattern, int begin) {
        // The pattern starts at the like keyword and runs through the closing quote, for example
        // like '%?%'. null means no closing quote follows the '?'.
        int start = keywordIndex;
        for (int i = begin; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (ch == endPattern) {
                String pattern = sql.substring(start, i + 1);
                return new ParseResult(ParseResult.TYPE.LIKE, pattern, start, parameterIndex);
            }
        }
        return null;
    }

    /**
     * in语句抽取
     *
     * @param begin 关键片段开始位置
     * @return 解析结果
     */
    public ParseResult processIn(int begin) {
        // The pattern runs from in through the '?', for example in ?, so the interceptor replaces
        // exactly that text.
        String pattern = sql.substring(keywordIndex, begin + 1);
        return new ParseResult(ParseResult.TYPE.IN, pattern, keywordIndex, parameterIndex);
    }

    /**
     * 限定表名解析
     *
     * @param begin 关键片段开始位置
     * @return 解析结果
     */
    public ParseResult processName(int begin) {
        int start = keywordIndex;
        int end;
        // Searches from the '?' for the first }}, and the pattern runs from {{ through }}. When
        // none follows, null is returned and parse records nothing but still counts the '?'.
        for (int i = begin; i < sql.length() - 1; i++) {
            if (sql.charAt(i) == '}' && sql.charAt(i + 1) == '}') {
                end = i + 2;
                String pattern = sql.substring(start, end);
                return new ParseResult(ParseResult.TYPE.NAME, pattern, start, parameterIndex);
            }
        }
        return null;
    }

    /**
     * order解析
     *
     * @param begin 关键片段开始位置
     * @return 解析结果
     */
    public ParseResult processOrder(int begin) {
        int start = keywordIndex;
        int end;
        // Same search as processName, ending at the first ]] instead.
        for (int i = begin; i < sql.length() - 1; i++) {
            if (sql.charAt(i) == ']' && sql.charAt(i + 1) == ']') {
                end = i + 2;
                String pattern = sql.substring(start, end);
                return new ParseResult(ParseResult.TYPE.ORDER, pattern, start, parameterIndex);
            }
        }
        return null;
    }
}
