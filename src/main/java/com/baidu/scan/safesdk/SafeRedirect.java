/*
 * Guards servlet and Spring MVC redirects by checking the target host against domain whitelists
 * before the redirect is sent or returned. loadConfig runs once at class load: it reads the
 * globalLimit flag and splits the configured whitelist into suffix and exact-match arrays, always
 * adding one built-in suffix. Each overload rejects a null url (and a null response), then calls
 * checkUrl when globalLimit or the caller's limit flag is set. checkUrl parses the URL and rejects
 * hosts that have forbidden characters or appear in no list. It lets unparsable relative paths
 * through unless they begin with //.
 */
package com.baidu.scan.safesdk;

import com.baidu.scan.safesdk.exceptions.InvalidCharacterException;
import com.baidu.scan.safesdk.exceptions.InvalidParamException;
import com.baidu.scan.safesdk.exceptions.URLAccessException;
import com.baidu.scan.safesdk.utils.ConfigValidator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 *
 * 安全重定向类
 * 用于实现服务端的安全重定向
 */
public class SafeRedirect {
    /**
     * 对所有以字符串结尾的URL进行全局放行的白名单,默认匹配.baidu.com
     */
    private static String[] globalEndWithWhitelist;

    /**
     * 对所有完全匹配的URL进行全局放行的白名单
     */
    private static String[] globalFullMatchWhitelist;

    /**
     * URL跳转硬校验
     */
    private static boolean globalLimit;

    /**
     * Matches @, # or a backslash anywhere in the host.
     */
    public static final Pattern INVALID_CHARACTER = Pattern.compile("[@#\\\\]+");

    static {
        loadConfig();
    }

    /**
     * 初始化全局白名单列表，域名白名单的格式如下：
     * sina.com.cn;*.baidu.com
     * 不带通配符的域名表示完全匹配，以*开头的域名为后缀匹配
     */
    private static void loadConfig() {
        Set<String> endWithSet = new HashSet<String>();
        Set<String> fullMatchSet = new HashSet<String>();
        // The built-in suffix is added before the configured entries, so it is in the suffix list
        // whatever the configuration holds.
        endWithSet.add(".baidu.com");

        globalLimit = ConfigManager.getRedirectLimit();
        String[] configWhitelist = ConfigManager.getRedirectWhitelist();
        if(configWhitelist != null){
            for (String s : configWhitelist) {
                // A leading * is stripped and the rest is used as a suffix: "*.example.com" stores
                // ".example.com", which matches "a.example.com" but not "example.com"; an entry
                // without * must equal the host.
                if(s.startsWith("*")){
                    endWithSet.add(s.substring(1));
                }else{
                    fullMatchSet.add(s);
                }
            }
        }
        globalFullMatchWhitelist = fullMatchSet.toArray(new String[0]);
        globalEndWithWhitelist = endWithSet.toArray(new String[0]);
    }
    
    /**
     * 校验传入的url的host是否在指定的白名单或全局白名单中
     *
     * @param response           servlet的response对象
     * @param url                要跳转的URL，绝对地址须带协议类型，例如http:
     * @param whitelist          域名白名单
     * @throws IOException       抛出I/O异常
     * @throws InvalidCharacterException 当url的host中存在非法字符@#\\
     * @throws URLAccessException 当url的host不在指定的白名单中,且也不在全局的白名单中，抛出异常
     * @throws InvalidParamException response或url为空时抛出异常
     */
    public static void sendRedirect(HttpServletResponse response, String url, String[] whitelist)
            throws IOException, InvalidCharacterException, URLAccessException, InvalidParamException {
        if(response == null){
            throw new InvalidParamException("response cannot be null");
        }
        if(url == null){
            throw new InvalidParamException("url cannot be null");
        }
        // Only the global flag decides whether this overload checks; with globalLimit false, the
        // redirect is sent unchecked whatever whitelist is passed.
        if(globalLimit) {
            // ConfigValidator checks the caller list first, and checkUrl then matches the host
            // against it and the global lists.
            ConfigValidator.checkRedirectWhitelist(whitelist);
            checkUrl(url, whitelist);
        }
        response.sendRedirect(url);
    }

    /**
     * 校验传入的url的host是否在全局白名单中
     *
     * @param response  servlet的response对象
     * @param url       要跳转的URL，绝对地址须带协议类型，例如http:
     * @throws IOException  抛出I/O异常
     * @throws InvalidCharacterException 当url的host中存在非法字符@#\\
     * @throws URLAccessException 当url的host不在全局白名单中时，抛出异常
     */
    public static void sendRedirect(HttpServletResponse response, String url)
            throws IOException, InvalidCharacterException, URLAccessException {
        if(response == null){
            throw new InvalidParamException("response cannot be null");
        }
        if(url == null){
            throw new InvalidParamException("url cannot be null");
        }
        if(globalLimit) {
            checkUrl(url, null);
        }
        response.sendRedirect(url);
    }

    /**
     * 校验传入的url是否是站内的链接,这里的检测只包含全局白名单，没有硬校验
     *
     * @param response servlet的response对象
     * @param url      要跳转的URL，绝对地址须带协议类型，例如http:
     * @param limit    是否检测url，true表示正常检测
     * @throws IOException  抛出I/O异常
     * @throws InvalidCharacterException 当url的host中存在非法字符@#\\
     * @throws URLAccessException 当url的host不在全局白名单中时抛出此异常
     * @throws InvalidParamException response或url为空时抛出异常
     */
    public static void sendRedirect(HttpServletResponse response, String url, boolean limit)
            throws IOException, InvalidCharacterException, URLAccessException, InvalidParamException {
        if(response == null){
            throw new InvalidParamException("response cannot be null");
        }
        if(url == null){
            throw new InvalidParamException("url cannot be null");
        }
        // Here the caller's flag replaces globalLimit and only the global lists are used, so a
        // limit of true checks even when the global switch is off.
        if(limit) {
            checkUrl(url, null);
        }
        response.sendRedirect(url);
    }

    /**
     * 获取重定向跳转
     *
     * @param url  要跳转的URL，绝对地址须带协议类型，例如http:
     * @throws MalformedURLException url以//开头时抛出
     * @throws InvalidCharacterException 当url的host中存在非法字符@#\\
     * @throws URLAccessException url的host不在全局白名单中时抛出
     * @throws InvalidParamException url为空时抛出异常
     * @return returns new ModelAndView("redirect:" + "url");
     */
    public static ModelAndView getRedirectMV(String url)
            throws MalformedURLException, InvalidCharacterException, URLAccessException, InvalidParamException {
        if(url == null){
            throw new InvalidParamException("url cannot be null");
        }
        if(globalLimit) {
            checkUrl(url, null);
        }
        // Spring MVC reads the redirect: prefix as a redirect view; the url is appended unchanged
        // once any check has passed.
        return new ModelAndView("redirect:" + url);
    }

    /**
     * 获取重定向跳转
     *
     * @param url          要跳转的URL，绝对地址须带协议类型，例如http:
     * @param whitelist    域名白名单
     * @throws InvalidCharacterException 当url的host中存在非法字符@#\\
     * @throws URLAccessException 当url的host不在指定的白名单中,且也不在全局的白名单中时抛出
     * @throws InvalidParamException url为空时抛出异常
     * @return return new ModelAndView("redirect:" + "url");
     */
    public static ModelAndView getRedirectMV(String url, String[] whitelist)
            throws MalformedURLException, InvalidCharacterException, URLAccessException, InvalidParamException {
        if(url == null){
            throw new InvalidParamException("url cannot be null");
        }
        if(globalLimit) {
            ConfigValidator.checkRedirectWhitelist(whitelist);
            checkUrl(url, whitelist);
        }
        return new ModelAndView("redirect:" + url);
    }

    /**
     * 获取重定向跳转
     * 校验传入的url是否是本站内的链接, 这里的检测只包含全局白名单，没有硬校验
     *
     * @param url    要跳转的URL，绝对地址须带协议类型，例如http:
     * @param limit  是否检测url，true表示正常检测
     * @throws InvalidCharacterException 当url的host中存在非法字符@#\\
     * @throws URLAccessException 当url的host不在全局的白名单中时抛出
     * @throws InvalidParamException url为空时抛出异常
     * @return returns new ModelAndView("redirect:" + url);
     */
    public static ModelAndView getRedirectMV(String url, boolean limit)
            throws MalformedURLException, InvalidCharacterException, URLAccessException, InvalidParamException {
        if(url == null){
            throw new InvalidParamException("url cannot be null");
        }
        if(limit) {
            checkUrl(url, null);
        }
        return new ModelAndView("redirect:" + url);
    }

    /**
     * 检查url的host是否在域名白名单列表中，无法解析且不以//（含\写法）开头的url视为站内相对地址放行
     *
     * @param uri     url
     * @param whitelist 域名白名单
     * @throws MalformedURLException url以//或其\写法开头（缺少协议）时抛出异常
     * @throws InvalidCharacterException 当url的host中存在非法字符@#\\
     * @throws URLAccessException 当当url的host不在指定的白名单中,且也不在全局的白名单中时抛出异常
     */
    private static void checkUrl(String uri, String[] whitelist)
            throws MalformedURLException, InvalidCharacterException, URLAccessException {
        try {
            // new URL throws for strings without a scheme, such as "/home" or "//evil.example",
            // which sends them to the catch below; a parsed URL gives a host without port or path.
            String host = new URL(uri).getHost();
            // The character check runs before the whitelist check, so a host with @, # or a
            // backslash raises InvalidCharacterException even if it would match a list.
            if(containInvalidChar(host)){
                throw new InvalidCharacterException(uri);
            }
            if(!isInWhitelist(host, whitelist)){
                throw new URLAccessException(uri);
            }
        } catch (MalformedURLException e) {
            // An unparsable string is let through as a relative path unless it begins with //,
            // which browsers read as a host on the current scheme: "/home" passes, while
            // "\/evil.example" is rejected.
            if(isProtocolRelative(uri)){//缺少协议的地址可能跳转到其他站点，要求写全协议
                throw new MalformedURLException("invalid url, please provide complete protocol: " + uri);
            }
        }
    }

    /**
     * 按浏览器的解析方式判断url是否以//开头（\视为/，忽略制表符、换行及首尾空白）
     *
     * @param uri url
     * @return 以//开头返回true，否则返回false
     */
    private static boolean isProtocolRelative(String uri) {
        StringBuilder sb = new StringBuilder(uri.length());
        for (char c : uri.toCharArray()) {
            // Tabs and line breaks are dropped and backslashes become slashes before the test, so
            // a tab between the two slashes, or "\\" in place of "//", still counts as
            // protocol-relative.
            if (c == '\t' || c == '\n' || c == '\r') {
                continue;
            }
            sb.append(c == '\\' ? '/' : c);
        }
        return sb.toString().trim().startsWith("//");
    }

    /**
     * 检查host中是否含有非法字符
     *
     * @param host 域名
     * @return 含有非法字符返回true，否则返回false
     */
    private static boolean containInvalidChar(String host) {
        return INVALID_CHARACTER.matcher(host).find();
    }

    /**
     * 检查url是否在指定的白名单列表中，用户可以自定义白名单，也可以使用固定的全局域名白名单
     *
     * @param host 需要校验的url的主机名
     * @param whitelist 用户传入的自定义的域名列表
     * @return 在域名白名单列表中为true，否则为false
     */
    private static boolean isInWhitelist(String host, String[] whitelist) {
        // Caller entries are checked first, with the same * rule as loadConfig, then the global
        // suffixes, then the global exact names; the first match returns true.
        if (whitelist != null) {
            for (String domain : whitelist) {
                if (domain.startsWith("*")) {
                    if (host.endsWith(domain.substring(1))) {
                        return true;
                    }
                } else if (host.equals(domain)) {
                    return true;
                }
            }
        }

        for(String str: globalEndWithWhitelist){
            if(host.endsWith(str)){
                return true;
            }
        }

        for(String str: globalFullMatchWhitelist){
            if(host.equals(str)){
                return true;
            }
        }
        return false;
    }
}
