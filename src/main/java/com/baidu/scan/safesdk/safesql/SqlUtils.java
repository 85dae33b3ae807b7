/*
 * Filters identifier strings down to allowed characters and rewrites SQL that uses named
 * placeholders into plain JDBC '?' form. parsePlaceholder collects like items with a regex and ?,
 * :TABLE, :ORDER, :COL and :IN items with a quote-aware scan, then merges both lists by position.
 * substitutePlaceholder walks those items in order alongside the caller's args, splicing text into
 * a copy of the SQL and building a new flat argument list. Table, col and order values are inlined
 * as filtered text, while like and in values stay bound parameters.
 */
package com.baidu.scan.safesdk.safesql;

import com.baidu.scan.safesdk.ConfigManager;
import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlUtils {
    /**
     * Matches like followed by a quoted literal holding :LIKE, in single quotes (groups 2 and 3)
     * or double quotes (groups 4 and 5), ignoring case; the leading [^:] stops a ':like' token
     * from matching. For " like '%:LIKE%'" both the prefix and suffix groups are "%".
     */
    private static Pattern likePattern = Pattern.compile("[^:]like\\s+('([^']*):LIKE([^']*)'|\"([^\"]*):LIKE([^\"]*)\")"
            , Pattern.CASE_INSENSITIVE);
    /**
     * Configured extra allowed characters; stays null when the configuration returns none.
     */
    private static Set<Character> whitelist;

    static {
        String[] whiteListArr = ConfigManager.getSqlCharacterWhitelist();
        if (whiteListArr != null) {
            whitelist = new HashSet<>();
            for (String s : whiteListArr) {
                // Only the first character of each configured entry counts.
                whitelist.add(s.charAt(0));
            }
        }
    }

    /**
     * filter a string's illegal characters.
     * 
     * @param otherWhitelist
     *            characters allowed besides letters, digits, '$', '_' and the configured whitelist.
     */
    public static String filterCharacters(String str, Set<Character> otherWhitelist) {
        if (str == null) {
            return null;
        }
        Set<Character> wl = mergeSet(otherWhitelist);
        StringBuilder sb = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            // isLetterOrDigit accepts Unicode letters and digits, not just ASCII; every other
            // character is dropped unless whitelisted, so "user-name" becomes "username" with no
            // whitelist.
            if ((Character.isLetterOrDigit(ch) || ch == '_' || ch == '$')) {
                sb.append(ch);
            } else if (wl != null && wl.contains(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static Set<Character> mergeSet(Set<Character> add) {
        if (add == null) {
            return whitelist;
        }
        // Copy before adding so the caller's set is not changed; with no extra set, the shared
        // configured set is returned directly.
        add = new HashSet<>(add);
        if (whitelist != null) {
            add.addAll(whitelist);
        }
        return add;
    }

    protected static Placeholder parsePlaceholder(String sql) {
        if (sql == null || sql.isEmpty()) {
            return null;
        }
        // The regex list and the scan list do not overlap, because :LIKE sits inside quotes, which
        // the scan skips.
        List<PlaceholderItem> likeList = parseLikePlaceholder(sql);
        List<PlaceholderItem> otherList = parseOtherPlaceholder(sql);
        List<PlaceholderItem> phList = mergePlaceholder(likeList, otherList);
        return new Placeholder(sql, phList);
    }

    protected static ParsedResult substitutePlaceholder(Placeholder ph, Object[] oldArgs) throws InvalidParamException {
        if (ph == null || oldArgs == null) {
            return null;
        }
        int argSize = ph.itemSize();
        // Every item, including plain '?', consumes exactly one argument, so the counts must
        // match; "a=? and b in :IN" needs two args.
        if (argSize != oldArgs.length) {
            throw new InvalidParamException(String.format("the number of placeholders and args not match: %d, %d", argSize, oldArgs.length));
        }
        List<Object> args = new ArrayList<>();

        StringBuilder sb = new StringBuilder(ph.getSql());
        // Running difference between rewritten and original lengths, since item indices refer to
        // the original SQL; replacing ":TABLE" (6 chars) with "users" (5) sets offset to -1 for
        // later items.
        int offset = 0;
        for (int i = 0; i < argSize; i++) {
            PlaceholderItem item = ph.getItem(i);
            String name = item.getName();
            switch (name) {
                case "like":
                    sb.replace(item.getStartIndex() + offset, item.getEndIndex() + offset, "like ?");
                    // The whole quoted literal becomes one bound value: prefix "%", suffix "%" and
                    // arg "bob" give the parameter "%bob%".
                    String arg = String.format("%s%s%s", item.getPrefix(), oldArgs[i], item.getSuffix());
                    args.add(arg);
                    // "like ?" is 6 characters long, so this adds its length minus the replaced
                    // span.
                    offset += (6 + item.getStartIndex() - item.getEndIndex());
                    break;
                case "?":
                    // Plain '?' keeps its place in the SQL; only its arg is carried over.
                    args.add(oldArgs[i]);
                    break;
                case "in":
                    if (oldArgs[i] == null) {
                        throw new InvalidParamException(item.getName() + " args cannot be null");
                    }
                    String[] inValues = null;
                    List<Object> inList = null;
                    int size = 0;
                    // A List contributes each element as its own parameter; otherwise the value is
                    // read as a String and split on commas, so "a,b,c" gives three args, with no
                    // trimming.
                    if (oldArgs[i] instanceof List) {
                        inList = (List<Object>) oldArgs[i];
                        args.addAll(inList);
                        size = inList.size();
                    } else {
                        inValues = ((String) oldArgs[i]).split(",");
                        args.addAll(Arrays.asList(inValues));
                        size = inValues.length;
                    }
                    // One '?' per value, e.g. (?,?,?) for three values.
                    String inPlaceholder = generateInPlaceholder(size);
                    sb.replace(item.getStartIndex() + offset, item.getEndIndex() + offset, inPlaceholder);
                    offset += (inPlaceholder.length() + item.getStartIndex() - item.getEndIndex());
                    break;
                case "order":
                    // Only a case-insensitive "desc" yields desc; null or anything else yields
                    // asc.
                    String orderStr = (oldArgs[i] != null && "desc".equals(((String) oldArgs[i]).toLowerCase()))
                            ? "desc" : "asc";
                    sb.replace(item.getStartIndex() + offset, item.getEndIndex() + offset, orderStr);
                    offset += (orderStr.length() + item.getStartIndex() - item.getEndIndex());
                    break;
                case "col":
                case "table":
                    if (oldArgs[i] == null) {
                        throw new InvalidParamException(item.getName() + " cannot be null");
                    }
                    // Table and col values are inlined as text, so they pass through the same
                    // character filter as SafeSqlBuilder.
                    String colStr = filterCharacters((String) oldArgs[i], null);
                    sb.replace(item.getStartIndex() + offset, item.getEndIndex() + offset, colStr);
                    offset += (colStr.length() + item.getStartIndex() - item.getEndIndex());
                    break;
                default:
                    break;
            }
        }

        // Args are in placeholder order, matching the '?' markers left in the rewritten SQL.
        return new ParsedResult(sb.toString(), args.toArray());
    }

    private static List<PlaceholderItem> parseLikePlaceholder(String sql) {
        List<PlaceholderItem> likeList = new ArrayList<>();

        Matcher matcher = likePattern.matcher(sql);
        while (matcher.find()) {
            // Only one quote style matches, so the other pair of groups is null.
            String prefix = matcher.group(2) == null ? matcher.group(4) : matcher.group(2);
            String suffix = matcher.group(3) == null ? matcher.group(5) : matcher.group(3);
            // The range runs from like through the closing quote, so substitution replaces the
            // whole literal.
            likeList.add(new PlaceholderItem(
                    "like",
                    matcher.start() + 1, // skip [^:]
                    matcher.end(),
                    prefix,
                    suffix
            ));
        }
        return likeList;
    }

    /**
     * Single-pass scan that skips quoted text and records ? and the :TABLE, :ORDER, :COL and :IN
     * markers outside quotes; these markers are case-sensitive, unlike the like regex.
     */
    private static List<PlaceholderItem> parseOtherPlaceholder(String sql) {
        char[] charArr = sql.toCharArray();
        int length = charArr.length;

        // true if inside single/double quote.
        boolean inSingleQuote = false;
        boolean inDoubleQuote = false;

        List<PlaceholderItem> phList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            char ch = charArr[i];
            if (ch == '\'' && !inDoubleQuote) {
                // A quote inside the other kind of quote is part of that literal and flips nothing.
                inSingleQuote = !inSingleQuote;
                continue;
            }
            if (ch == '"' && !inSingleQuote) {
                inDoubleQuote = !inDoubleQuote;
                continue;
            }
            if (inSingleQuote || inDoubleQuote) {
                continue;
            }
            if (ch == '?') {
                phList.add(new PlaceholderItem("?", i, i + 1));
                continue;
            }
            if (ch == ':') {
                int end = -1;
                // the loop increment moves i on to end
                if (i + 5 < length && charArr[i + 1] == 'T' && ":TABLE".equals(sql.substring(i, end = i + 6))) {
                    phList.add(new PlaceholderItem("table", i, end));
                    i = end - 1;
                    continue;
                }
                if (i + 5 < length && charArr[i + 1] == 'O' && ":ORDER".equals(sql.substring(i, end = i + 6))) {
                    phList.add(new PlaceholderItem("order", i, end));
                    i = end - 1;
                    continue;
                }
                if (i + 3 < length && charArr[i + 1] == 'C' && ":COL".equals(sql.substring(i, end = i + 4))) {
                    phList.add(new PlaceholderItem("col", i, end));
                    i = end - 1;
                    continue;
                }
                if (i + 2 < length && charArr[i + 1] == 'I' && ":IN".equals(sql.substring(i, end = i + 3))) {
                    phList.add(new PlaceholderItem("in", i, end));
                    i = end - 1;
                    continue;
                }
            }
        }
        return phList;
    }

    /**
     * Two-way merge by start index that keeps both inputs' ascending order, so the result matches
     * argument order.
     */
    private static List<PlaceholderItem> mergePlaceholder(List<PlaceholderItem> likeList,
                                                          List<PlaceholderItem> otherList) {
        List<PlaceholderItem> phList = new ArrayList<>();
        int i = 0; // likeList index.
        int j = 0; // otherList index.
        while (i < likeList.size() && j < otherList.size()) {
            PlaceholderItem like = likeList.get(i);
            PlaceholderItem other = otherList.get(j);
            if (like.getStartIndex() < other.getStartIndex()) {
                phList.add(like);
                i++;
            } else {
                phList.add(other);
                j++;
            }
        }

        while (i < likeList.size()) {
            phList.add(likeList.get(i++));
        }
        while (j < otherList.size()) {
            phList.add(otherList.get(j++));
        }
        return phList;
    }

    /**
     * For 3 this gives "(?,?,?)"; for 0 the loop adds nothing, no comma is removed, and the result
     * is "()".
     */
    private static String generateInPlaceholder(int times) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        for (int i = 0; i < times; i++) {
            sb.append("?,");
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(')');
        return sb.toString();
    }

}
