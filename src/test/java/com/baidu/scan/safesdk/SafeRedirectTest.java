package com.baidu.scan.safesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.scan.safesdk.exceptions.InvalidCharacterException;
import com.baidu.scan.safesdk.exceptions.InvalidParamException;
import com.baidu.scan.safesdk.exceptions.URLAccessException;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class SafeRedirectTest {
    /**
     * A one-element array, so the proxy's lambda can store into it.
     */
    private final String[] sent = new String[1];
    private final HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
                if (method.getName().equals("sendRedirect")) {
                    sent[0] = (String) args[0];
                }
                return null;
            });

    @BeforeClass
    public static void loadConfig() throws Exception {
        TestConfig.load();
    }

    @Test
    public void sendsAllowedRedirects() throws Exception {
        SafeRedirect.sendRedirect(response, "https://www.baidu.com/x");
        assertEquals("https://www.baidu.com/x", sent[0]);
        SafeRedirect.sendRedirect(response, "http://shop.a.com/", new String[] {"*.a.com"});
        assertEquals("http://shop.a.com/", sent[0]);
        SafeRedirect.sendRedirect(response, "http://evil.com/", false);
        assertEquals("http://evil.com/", sent[0]);
    }

    @Test
    public void buildsRedirectModelAndView() throws Exception {
        assertEquals("redirect:http://sina.com.cn/", SafeRedirect.getRedirectMV("http://sina.com.cn/").getViewName());
        // A relative path has no host, so it passes the "a.com" whitelist.
        assertEquals("redirect:/home", SafeRedirect.getRedirectMV("/home", new String[] {"a.com"}).getViewName());
        assertEquals("redirect:http://evil.com", SafeRedirect.getRedirectMV("http://evil.com", false).getViewName());
    }

    @Test
    public void checksHostAgainstWhitelists() throws Exception {
        SafeRedirect.getRedirectMV("http://x.example.com/");
        assertRejected(URLAccessException.class, "http://example.com/", null);
        assertRejected(URLAccessException.class, "http://www.sina.com.cn/", null);
        assertRejected(URLAccessException.class, "http://evil.com/", new String[] {"a.com"});
        // A host that ends in "baidu.com" without a dot boundary is refused.
        assertRejected(URLAccessException.class, "http://evilbaidu.com/", null);
        assertRejected(InvalidCharacterException.class, "http://evil.com\\.baidu.com/", null);
        // Scheme-relative "//host", even behind leading space, tab or backslash, is reported as
        // malformed rather than passed as a relative path.
        assertRejected(MalformedURLException.class, "//evil.com", null);
        assertRejected(MalformedURLException.class, " /\t\\evil.com", null);
        // An empty whitelist entry is a parameter error even for a relative URL; so are a null URL
        // and a null response.
        assertRejected(InvalidParamException.class, "/home", new String[] {""});
        assertRejected(InvalidParamException.class, null, null);
        try {
            SafeRedirect.sendRedirect(null, "/home");
            fail();
        } catch (InvalidParamException expected) {
        }
    }

    /**
     * Demands the exact exception class. fail throws AssertionError, an Error, so catching
     * Exception lets it through.
     */
    private void assertRejected(Class<? extends Exception> type, String url, String[] whitelist) {
        try {
            SafeRedirect.sendRedirect(response, url, whitelist);
            fail(url);
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }
}
