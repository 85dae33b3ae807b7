/*
 * Escapes text for HTML, JavaScript and href contexts, and cleans rich-text HTML against a tag and
 * attribute allowlist. The HTML and JavaScript encoders keep letters, digits and every char above
 * 0xFF and turn the rest into hex escapes. The href path first rejects values whose scheme-like
 * prefix matches a denied pseudo-protocol, then delegates to HrefEncoder. Rich text is parsed by
 * jsoup as a body fragment, each element is checked recursively, and the href and src values
 * inside are put through the same prefix check. The static pseudo-protocol array and default
 * allowlist are read by every call but never written after class initialisation.
 */
package com.baidu.scan.safesdk;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * xss过滤器
 *
 */
public class XssFilter {
    // @formatter:off
    private static String[] pseudoProtocols = {
        "javascript:", // javascript 伪协议
        "jar:",
        "wscript:",
        "jscript:",
        "vbs:",
        "applescript:",
        "vbscript:",
        "data:",
        "livescript:",
        "view-source:"
    };

    /**
     * html转义
     */
    public static String encodeForHTML(String input) {
        // A null input yields null, not an empty string, and the same holds for every encoder
        // here.
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Every char above 0xFF passes unchanged, as do Latin-1 letters such as 'é' (0xE9)
            // that isLetterOrDigit accepts; everything else up to 0xFF is escaped, including
            // whitespace and control chars.
            if (c > 0xFF || Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append("&#x");
                // Example: '<' (0x3C) becomes "&#x3c;" and a space becomes "&#x20;". The hex
                // digits are lowercase and unpadded.
                sb.append(Integer.toHexString(c));
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * html转义（保留指定字符）
     */
    public static String encodeForHTML(String input, char[] exceptions) {
        if (input == null) {
            return null;
        }
        // A null or empty exception array delegates to the one-argument form, so its output
        // matches that form exactly.
        if (exceptions == null || exceptions.length == 0) { // 没有指定例外字符
            return encodeForHTML(input);
        }
        // Exceptions are tested after the letter/digit check, so listing letters changes nothing;
        // e.g. exceptions {'<','>'} turn "<b> &" into "<b>&#x20;&#x26;".
        Set<Character> exceptionSet = charArrayToSet(exceptions);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c > 0xFF || Character.isLetterOrDigit(c) || exceptionSet.contains(c)) {
                sb.append(c);
            } else {
                sb.append("&#x");
                sb.append(Integer.toHexString(c));
                sb.append(";");
            }
        }
        return sb.toString();
    }

    /**
     * Javascript转义
     */
    public static String encodeForJs(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c > 0xFF || Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                // Example: '"' (0x22) becomes "\x22" and '\n' becomes "\x0a".
                sb.append("\\x");
                // This branch only sees c <= 0xFF, so %02x always yields exactly two digits and
                // each escape is four chars long.
                sb.append(String.format("%02x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Javascript转义（保留指定字符）
     */
    public static String encodeForJs(String input, char[] exceptions) {
        if (input == null) {
            return null;
        }
        if (exceptions == null || exceptions.length == 0) { // 没有指定例外字符
            return encodeForJs(input);
        }
        // With exceptions {' '}, the input "a b;" becomes "a b\x3b": the space is kept and ';'
        // (0x3B) is escaped.
        Set<Character> exceptionSet = charArrayToSet(exceptions);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c > 0xFF || Character.isLetterOrDigit(c) || exceptionSet.contains(c)) {
                sb.append(c);
            } else {
                sb.append("\\x");
                sb.append(String.format("%02x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * href属性转义
     */
    public static String encodeForHref(String input) {
        // A null whitelist means the full pseudo-protocol list is denied.
        return encodeForHref(input, null);
    }

    /**
     * href属性转义（保留指定伪协议）
     */
    public static String encodeForHref(String input, String[] pseudoProtocolsWhiteList) {
        if (input == null) {
            return null;
        }
        String[] deniedPseudoProtocols = removePseudoProtocol(pseudoProtocolsWhiteList);
        // Lowercasing first makes the match case-insensitive, e.g. "JavaScript:alert(1)" yields
        // the prefix "javascript:a", which starts with "javascript:".
        String hrefPrefix = getHrefPrefix(input.toLowerCase());
        if (isPseudoProtocol(hrefPrefix, deniedPseudoProtocols)) {
            // A rejected value becomes an empty string, not an escaped form of the input.
            return ""; // 禁止伪协议
        }
        String result = null;
        try {
            result = HrefEncoder.encode(input);
        } catch (UnsupportedEncodingException e) {
            // If HrefEncoder reports an unsupported encoding, the input, which has already passed
            // the prefix check, is returned unencoded.
            result = input;
        }
        return result;
    }

    /**
     * Whitelist entries must equal list items exactly, so "data:" lifts the data entry but "data"
     * or "DATA:" lifts nothing; with no whitelist the shared static array itself is returned.
     */
    private static String[] removePseudoProtocol(String[] pseudoProtocolsWhiteList) {
        if (pseudoProtocolsWhiteList == null || pseudoProtocolsWhiteList.length == 0) {
            return pseudoProtocols;
        }
        List<String> deniedProtocolList = new ArrayList<>();
        Set<String> whiteList = new HashSet<>(Arrays.asList(pseudoProtocolsWhiteList));
        for (String pseudoProtocol : pseudoProtocols) {
            if (!whiteList.contains(pseudoProtocol)) {
                deniedProtocolList.add(pseudoProtocol);
            }
        }
        return deniedProtocolList.toArray(new String[0]);
    }

    private static String getHrefPrefix(String href) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < href.length(); i++) {
            // Only kept characters count toward the limit, so separators that are skipped do not
            // shrink the window that is compared.
            if (sb.length() >= 12) { // 最长的伪协议为12个字符，所以12位足够做匹配
                break;
            }
            char c = href.charAt(i);
            // Other characters are skipped rather than ending the prefix, so "java\tscript:x"
            // still yields "javascript:x"; non-ASCII letters and digits are kept as well.
            if (Character.isLetterOrDigit(c) || c == '-' || c == ':') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * This is a plain startsWith test, so "javascript:" matches any prefix that begins with it,
     * whatever follows.
     */
    private static boolean isPseudoProtocol(String prefix, String[] deniedPseudoProtocols) {
        for (String pseudoProtocol : deniedPseudoProtocols) {
            if (prefix.startsWith(pseudoProtocol)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 对富文本进行xss处理（白名单模式）
     */
    public static String encodeForRichText(String input) {
        return encodeForRichText(input, null);
    }

    /**
     * 对富文本进行xss处理（白名单模式）
     * @param richTextWhiteList <html标签, [html属性]>
     */
    public static String encodeForRichText(String input, Map<String, String[]> richTextWhiteList) {
        if (input == null) {
            return null;
        }
        // parseBodyFragment wraps the input in html and body elements; only the body's children
        // are walked, and body().html() returns just the inner markup.
        Document doc = Jsoup.parseBodyFragment(input);
        // Turning pretty-printing off keeps jsoup from adding line breaks or indentation when the
        // cleaned markup is serialised.
        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));
        // children() lists element children only, so text directly inside the body is not examined
        // by checkElement.
        Elements elements = doc.body().children();
        Map<String, Set<String>> whiteList = mergeRichTextWhitelist(richTextWhiteList);
        for (Element element : elements) {
            checkElement(element, whiteList);
        }
        return doc.body().html();
    }

    private static Map<String, Set<String>> mergeRichTextWhitelist(Map<String, String[]> richTextWhiteList) {
        if (richTextWhiteList == null || richTextWhiteList.size() == 0) {
            // With no custom list, the shared default map is used directly.
            return richTextWhitelist;
        }
        // 合并默认白名单
        Map<String, Set<String>> mergedWhiteList = new HashMap<>();
        // A fresh map filled with new sets means additions below never touch the shared default.
        initRichTextWhitelist(mergedWhiteList);

        for (Map.Entry<String, String[]> e : richTextWhiteList.entrySet()) {
            String tag = e.getKey();
            String[] attributes = e.getValue();
            // A null attribute array still admits the tag; a tag that is not in the defaults then
            // gets an empty set, so its attributes are all stripped.
            if (attributes == null) {
                attributes = new String[0];
            }
            // Custom attributes are added to the defaults and can never remove any, e.g. {"a":
            // ["rel"]} lets a keep target, href, title, class and style and also allows rel.
            Set<String> options = mergedWhiteList.get(tag);
            if (options == null) {
                options = new HashSet<>();
                mergedWhiteList.put(tag, options);
            }
            options.addAll(Arrays.asList(attributes));
        }
        return mergedWhiteList;
    }

    /**
     * Depth-first: a tag that is not listed is removed with its whole subtree, so any allowed tags
     * nested inside it are dropped too.
     */
    private static void checkElement(Element element, Map<String, Set<String>> whiteList) {
        String tag = element.tagName();
        if (!whiteList.containsKey(tag)) { // 不存在于白名单 => 删除html标签
            element.remove();
            return;
        }
        Set<String> attrs = whiteList.get(tag);
        Attributes attributes = element.attributes();
        List<String> removeAttributes = new ArrayList<>();
        for (Attribute attr : attributes) { // 不能把 removeAttr 放到这里执行，会ConcurrentModificationException
            String attrKey = attr.getKey();
            // An attribute that is not listed is removed before any value check, even when it is
            // href or src.
            if (!attrs.contains(attrKey)) { // 不存在于白名单 => 删除html的属性标签
                removeAttributes.add(attrKey);
            } else if ("href".equals(attrKey)) {
                // href always goes through encodeForHref with the full denied list, so a custom
                // allowlist cannot admit a pseudo-protocol here.
                attr.setValue(encodeForHref(attr.getValue()));
            } else if ("src".equals(attrKey) || "_src".equals(attrKey)) {
                // src and _src allow data: resources but deny the other pseudo-protocols, and an
                // allowed value is kept without encoding.
                attr.setValue(filterSrc(attr.getValue()));
            }
        }
        // Removal happens only after the attribute loop has finished, by key.
        for (String attrKey : removeAttributes) {
            element.removeAttr(attrKey);
        }
        // Children are visited only after this element's attributes are settled; the recursion
        // goes as deep as the markup is nested.
        for (Element child : element.children()) {
            checkElement(child, whiteList);
        }
    }

    /**
     * src属性过滤（内嵌的data:资源保留）
     */
    private static String filterSrc(String src) {
        if (src == null) {
            return null;
        }
        // The denied list is rebuilt on each call; "data:image/png;base64,..." is kept, while
        // "javascript:x" becomes "".
        String[] deniedPseudoProtocols = removePseudoProtocol(new String[] {"data:"});
        if (isPseudoProtocol(getHrefPrefix(src.toLowerCase()), deniedPseudoProtocols)) {
            return ""; // 禁止伪协议
        }
        return src;
    }

    /**
     * This default allowlist is shared by every call made without a custom list, so nothing may
     * add to it after initialisation.
     */
    private static Map<String, Set<String>> richTextWhitelist = new HashMap<>();

    static {
        // Static initialisers run in textual order, so this block must stay after the field
        // declaration or the map would still be null.
        initRichTextWhitelist(richTextWhitelist);
    }

    /**
     * 初始化富文本白名单
     */
    private static void initRichTextWhitelist(Map<String, Set<String>> richTextWhitelist) {
        // Both the static default and each merged copy are filled here; each call creates new
        // sets, so a copy never shares a set with the default.
        richTextWhitelist.put("a", new HashSet<String>(Arrays.asList("target", "href", "title", "class", "style")));
        richTextWhitelist.put("abbr", new HashSet<String>(Arrays.asList("title", "class", "style")));
        richTextWhitelist.put("address", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("area", new HashSet<String>(Arrays.asList("shape", "coords", "href", "alt")));
        // An empty set keeps the tag but strips all of its attributes.
        richTextWhitelist.put("article", new HashSet<String>());
        richTextWhitelist.put("aside", new HashSet<String>());
        richTextWhitelist.put("audio",
                new HashSet<String>(Arrays.asList("autoplay", "controls", "loop", "preload", "src", "class", "style")));
        richTextWhitelist.put("b", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("bdi", new HashSet<String>(Arrays.asList("dir")));
        richTextWhitelist.put("bdo", new HashSet<String>(Arrays.asList("dir")));
        richTextWhitelist.put("big", new HashSet<String>());
        richTextWhitelist.put("blockquote", new HashSet<String>(Arrays.asList("cite", "class", "style")));
        richTextWhitelist.put("br", new HashSet<String>());
        richTextWhitelist.put("caption", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("center", new HashSet<String>());
        richTextWhitelist.put("cite", new HashSet<String>());
        richTextWhitelist.put("code", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("col",
                new HashSet<String>(Arrays.asList("align", "valign", "span", "width", "class", "style")));
        richTextWhitelist.put("colgroup",
                new HashSet<String>(Arrays.asList("align", "valign", "span", "width", "class", "style")));
        richTextWhitelist.put("dd", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("del", new HashSet<String>(Arrays.asList("datetime")));
        richTextWhitelist.put("details", new HashSet<String>(Arrays.asList("open")));
        richTextWhitelist.put("div", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("dl", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("dt", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("em", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("font", new HashSet<String>(Arrays.asList("color", "size", "face")));
        richTextWhitelist.put("footer", new HashSet<String>());
        richTextWhitelist.put("h1", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("h2", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("h3", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("h4", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("h5", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("h6", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("header", new HashSet<String>());
        richTextWhitelist.put("hr", new HashSet<String>());
        richTextWhitelist.put("i", new HashSet<String>(Arrays.asList("class", "style")));
        // Both src and _src are listed, and checkElement filters both of them through filterSrc.
        richTextWhitelist.put("img",
                new HashSet<String>(Arrays.asList("src", "alt", "title", "width", "height", "id", "_src", "loadingclass", "class", "data-latex")));
        richTextWhitelist.put("ins", new HashSet<String>(Arrays.asList("datetime")));
        richTextWhitelist.put("li", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("mark", new HashSet<String>());
        richTextWhitelist.put("nav", new HashSet<String>());
        richTextWhitelist.put("ol", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("p", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("pre", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("s", new HashSet<String>());
        richTextWhitelist.put("section", new HashSet<String>());
        richTextWhitelist.put("small", new HashSet<String>());
        richTextWhitelist.put("span", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("sub", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("sup", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("strong", new HashSet<String>(Arrays.asList("class", "style")));
        richTextWhitelist.put("table",
                new HashSet<String>(Arrays.asList("width", "border", "align", "valign", "class", "style")));
        richTextWhitelist.put("tbody", new HashSet<String>(Arrays.asList("align", "valign", "class", "style")));
        richTextWhitelist.put("td",
                new HashSet<String>(Arrays.asList("width", "rowspan", "colspan", "align", "valign", "class", "style")));
        richTextWhitelist.put("tfoot", new HashSet<String>(Arrays.asList("align", "valign", "class", "style")));
        richTextWhitelist.put("th",
                new HashSet<String>(Arrays.asList("width", "rowspan", "colspan", "align", "valign", "class", "style")));
        richTextWhitelist.put("thead", new HashSet<String>(Arrays.asList("align", "valign", "class", "style")));
        richTextWhitelist.put("tr",
                new HashSet<String>(Arrays.asList("rowspan", "align", "valign", "class", "style")));
        richTextWhitelist.put("tt", new HashSet<String>());
        richTextWhitelist.put("u", new HashSet<String>());
        richTextWhitelist.put("text", new HashSet<String>());
        richTextWhitelist.put("ul", new HashSet<String>(Arrays.asList("class", "style")));
    }

    // ------------------- 私有函数 --------------------
    private static Set<Character> charArrayToSet(char[] charArray) {
        // Duplicate chars in the input array collapse into a single entry.
        Set<Character> charSet = new HashSet<>();
        for (char c : charArray) {
            charSet.add(c);
        }
        return charSet;
    }
    // @formatter:on
}
