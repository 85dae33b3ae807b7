/*
 * Rewrites the SQL of a MyBatis prepared statement before it runs, but only when the statement's
 * parameter object is a Map. PrepareBoundSqlParser finds the marked fragments. getFilterSqlFormSql
 * replaces each fragment with a filtered literal, a concat expression or an expanded placeholder
 * list, and records which parameter mappings to drop (removeArgs) and which to add (addArgs).
 * mergeAllFixArgs then builds the new mapping list and fills addParameterObject, which
 * processParameterObject merges into a copy of the parameters. process calls these steps in that
 * order and hands the results to GhostSetter, which writes them into MyBatis's objects by
 * reflection.
 */
package com.baidu.scan.safesdk.safesql.safemybatis;

import com.baidu.scan.safesdk.safesql.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.executor.statement.RoutingStatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Invocation;

public class GhostInterceptor {

    /**
     * Matches like followed by a quoted literal that holds a '?'. Group 3 is the literal's text
     * without its quotes, for example %?% in like '%?%'.
     */
    private static final Pattern LIKE_PATTERN = Pattern.compile("\\s*?(like|LIKE)\\s*?(\"|')(.*?\\?.*?)(\"|')");

    // 存储原始sql的paramaters列表
    private List<ParameterMapping> oldParameterMapping = null;

    // 需要被移除的paramaters
    private List<ParameterMapping> removeArgs = new ArrayList<>();

    // 需要被添加的in的paramaters [index, [paramater]]
    private Map<Integer, Map> addArgs = new HashMap<>();

    // 新增in参数对应的parameterObject值
    private Map<String, Object> addParameterObject = new HashMap<>();

    /**
     * 对sql进行变形后调用原方法，无需变形时直接调用原方法
     *
     * @param invocation
     * @return 调用原方法返回
     * @throws Throwable
     */
    public Object process(Invocation invocation) throws Throwable {
        RoutingStatementHandler routingStatementHandler = (RoutingStatementHandler) invocation.getTarget();
        if (routingStatementHandler == null) {
            return invocation.proceed();
        }

        // The mapped statement is read from a prepared-statement delegate. With any other
        // delegate, or if GhostSetter's reflection setup failed, it is null and the statement runs
        // as written.
        MappedStatement ms = GhostSetter.getMappedStatement(routingStatementHandler);
        if (null == ms) {
            return invocation.proceed();
        }

        // sql安全性检测
        BoundSql boundSql = routingStatementHandler.getBoundSql();
        //bounSql简单转换
        String sql = getFilterSqlFormSql(boundSql);
        // An empty result means either the parameter object is not a Map or no fragment was found,
        // so nothing is changed.
        if (sql.equals("")) {
            // 未产生sql注入风险
            return invocation.proceed();
        }
        // Java evaluates these arguments left to right, so mergeAllFixArgs fills
        // addParameterObject before processParameterObject reads it. Swapping the last two would
        // leave the expanded IN values out of the parameters.
        GhostSetter.setInvocation(invocation, sql, mergeAllFixArgs(ms), processParameterObject(boundSql));
        return invocation.proceed();
    }

    /**
     * 根据sql注入类型和原关键片段内容，返回filter sql
     *
     * @param type
     * @param pattern
     * @return filter后的sql
     */
    public String getFilterString(ParseResult.TYPE type, String pattern) {
        // ORDER values arrive lowercased from getValueFromBoundSqlByIndex, so DESC becomes desc
        // and passes. Anything else, including an empty value, becomes asc. getFilterSqlFormSql
        // only sends NAME and ORDER here; any other type gives an empty string.
        switch (type) {
            case NAME:
                return SqlUtils.filterCharacters(pattern, null);
            case ORDER:
                if (pattern.equals("desc") || pattern.equals("asc")) {
                    return pattern;
                } else {
                    return "asc";
                }
            default:
                return "";
        }
    }

    /**
     * 获取filter后的sql
     *
     * @param boundSql
     * @return
     */
    public String getFilterSqlFormSql(BoundSql boundSql) {
        String sql = boundSql.getSql();
        Object parameterObject = boundSql.getParameterObject();
        if (!(parameterObject instanceof Map)) {
            // 只处理map情况
            return "";
        }
        // Fragments come back in scan order, with begin offsets into this same sql, which the loop
        // relies on to copy the text between them.
        PrepareBoundSqlParser parser = new PrepareBoundSqlParser(sql);
        parser.parse();
        ParseResult[] parseResults = parser.getParseResults();
        // This is a mutable copy because mergeAllFixArgs removes entries from it. The parser's
        // paramIndex values index this list.
        oldParameterMapping = new ArrayList(boundSql.getParameterMappings());

        int fromIndex = 0;
        int diffIndex = 0;
        String newSql = "";
        for (int i = 0; i < parseResults.length; i++) {
            int index = parseResults[i].getBegin();
            // Copies the untouched SQL between the previous fragment's end and this fragment's
            // start.
            newSql += sql.substring(fromIndex, parseResults[i].getBegin());
            switch (parseResults[i].getType()) {
                case NAME:
                case ORDER:
                    //获取parameter
                    String parameter = getValueFromBoundSqlByIndex(boundSql, parseResults[i].getParamIndex(), parameterObject);
                    // The '?' inside a NAME or ORDER fragment is replaced by literal text, so its
                    // mapping must go. diffIndex counts these removals.
                    removeArgs.add(oldParameterMapping.get(parseResults[i].getParamIndex()));
                    newSql += getFilterString(parseResults[i].getType(), parameter);
                    diffIndex++;
                    break;
                case LIKE:
                    //处理like
                    newSql += likeSqlFilter(parseResults[i].getPattern());
                    break;
                case IN:
                    //处理in
                    ParameterMapping parameterMapping = oldParameterMapping.get(parseResults[i].getParamIndex());
                    // Only a List value is expanded. Any other value, or a missing one, leaves in
                    // ? as written with its single mapping.
                    if (parameterMapping != null) {
                        String property = parameterMapping.getProperty();
                        Object inParameterObj = ((Map) parameterObject).get(property);
                        if (inParameterObj instanceof List) {
                            // Subtracting diffIndex gives the position after removals. For
                            // example, with {{?}} at mapping 0 and in ? at mapping 1, the IN gets
                            // position 0, which is where its mapping sits once mapping 0 is
                            // removed.
                            newSql += inSqlFilter((List) inParameterObj, parseResults[i].getParamIndex() - diffIndex);
                            break;
                        }
                    }
                    newSql += parseResults[i].getPattern();
                    break;
            }
            // fromIndex skips the whole fragment. For example, begin 20 with pattern {{ ? }} (7
            // characters) resumes copying at 27.
            fromIndex = index + parseResults[i].getPattern().length();
        }
        // With no fragments, newSql stays empty and the tail is not appended, so the caller gets
        // "" and leaves the statement alone.
        if (!newSql.equals("")) {
            newSql += sql.substring(fromIndex);
        }
        return newSql;
    }

    /**
     * 处理parameterobject参数
     *
     * @param boundSql
     * @return
     */
    public Map processParameterObject(BoundSql boundSql) {
        // Builds a new map rather than changing the caller's parameter object. The cast holds
        // because process only calls this after getFilterSqlFormSql has found a Map. Added
        // in_param_* keys overwrite any original keys of the same name.
        Map parameterObjectMap = new HashMap<>();
        parameterObjectMap.putAll((Map) boundSql.getParameterObject());
        parameterObjectMap.putAll(addParameterObject);
        return parameterObjectMap;
    }

    /**
     * 获取第几个parameterMapping对应的value
     *
     * @param boundSql
     * @param pos
     * @param parameterObject
     * @return
     */
    public String getValueFromBoundSqlByIndex(BoundSql boundSql, int pos, Object parameterObject) {
        List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
        // Returns "" unless pos names a mapping (a '?' in a comment can count one past the end)
        // and the mapped value is a non-empty-named String. The value is lowercased
        // for the ORDER check.
        if (parameterMappings.size() > 0 && pos < parameterMappings.size()) {
            //处理问题参数
            String property = parameterMappings.get(pos).getProperty();
            if (!property.equals("")) {
                Object parameterObj = ((Map) parameterObject).get(property);
                if (parameterObj instanceof String) {
                    //根据value类型处理问题参数
                    return ((String) parameterObj).toLowerCase();
                }
            }
        }
        return "";
    }

    /**
     * in sql filter in sql参数 == pos
     *
     * @param parameterObject
     * @param pos
     * @return
     */
    public String inSqlFilter(List parameterObject, int pos) {
        // Emits one '?' per list element and records each value under its own key for
        // mergeAllFixArgs. For example, a 3-element list at position 2 gives "in (?, ?, ?)" with
        // keys in_param_2_0, in_param_2_1 and in_param_2_2. An empty list gives "in ()".
        int inSqlLen = parameterObject.size();
        Map args = new HashMap();
        String inSqlParam = "";
        for (int i = 0; i < inSqlLen; i++) {
            if (i != 0) {
                inSqlParam += ", ";
            }
            inSqlParam += "?";
            String key = "in_param_" + pos + "_" + i;
            args.put(key, parameterObject.get(i));
        }
        // Keyed by the position after NAME/ORDER removals, which is the index mergeAllFixArgs
        // looks it up by.
        addArgs.put(pos, args);
        return String.format("in (%s)", inSqlParam);
    }

    /**
     * like sql filter
     *
     * @param sqlKeyword 关键like sql片段
     * @return filter后的like sql片段
     */
    public String likeSqlFilter(String sqlKeyword) {
        Matcher matcher = LIKE_PATTERN.matcher(sqlKeyword);
        if (matcher.find()) {
            String quotedText = matcher.group(3);
            if (quotedText == null || quotedText.length() == 0) {
                return sqlKeyword;
            }
            // Splitting drops trailing empty parts: %?% gives [%, %], %? gives [%], ?% gives [,
            // %], and a lone ? gives an empty array, leaving prefix and suffix empty. Text that
            // splits into more than two parts matches neither branch and also yields an empty
            // prefix and suffix.
            String[] arr = quotedText.split("\\?");
            String prefix = "";
            String suffix = "";
            if (arr.length == 2) {
                prefix = arr[0];
                suffix = arr[1];
            } else if (arr.length == 1) {
                prefix = arr[0];
            }
            // For example, like '%?%' becomes like concat('%', ?, '%'), which turns the quoted '?'
            // into a real placeholder whose value is bound rather than spliced into the SQL.
            return String.format("like concat('%s', ?, '%s')", prefix, suffix);
        }
        return sqlKeyword;
    }

    /**
     * 合并修正后的paramaterMapping
     *
     * @param ms
     * @return
     */
    public List<ParameterMapping> mergeAllFixArgs(MappedStatement ms) {
        // Drops the NAME and ORDER mappings first, so that index i below matches the positions
        // inSqlFilter recorded.
        oldParameterMapping.removeAll(removeArgs);

        List<ParameterMapping> parameterMappings = new ArrayList<>();
        for (int i = 0; i < oldParameterMapping.size(); i++) {
            Map addArg = addArgs.get(i);
            if (addArg != null) {
                for (String inKey : (Set<String>) addArg.keySet()) {
                    // Each IN element gets its own mapping named by its key. Its value goes into
                    // addParameterObject under that same key so the new placeholder can be bound.
                    parameterMappings.add(new ParameterMapping.Builder(ms.getConfiguration(),
                            inKey, Object.class).build());
                    addParameterObject.put(inKey, addArg.get(inKey));
                }
            } else {
                parameterMappings.add(oldParameterMapping.get(i));
            }
        }
        return parameterMappings;
    }

}
