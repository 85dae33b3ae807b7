/*
 * Tests XssFilter's encoders: HTML output as lowercase &#xNN; entities and JavaScript output as
 * \xNN escapes. It also covers hrefs, which are percent-encoded with dangerous schemes blanked,
 * and rich text, which is reduced to allowed tags and attributes. Optional arguments supply
 * characters to leave as they are, extra allowed schemes or extra allowed attributes.
 */
package com.baidu.scan.safesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

public class XssFilterTest {

    @Test
    public void encodesForHtmlAndJs() {
        // Here ASCII punctuation and the space become entities while é and 中 pass unchanged.
        assertEquals("&#x3c;b&#x20;id&#x3d;&#x27;x&#x27;&#x3e;é中", XssFilter.encodeForHTML("<b id='x'>é中"));
        assertEquals("\\x22\\x3balert\\x281\\x29\\x2f\\x2f", XssFilter.encodeForJs("\";alert(1)//"));
        assertEquals("line1\\x0aline2\\x09c", XssFilter.encodeForJs("line1\nline2\tc"));
    }

    @Test
    public void exceptionCharactersStayVerbatim() {
        // Characters in the exception array are copied as they are. An empty array encodes the
        // space again, as the one-argument form does.
        assertEquals("a b&#x3c;", XssFilter.encodeForHTML("a b<", new char[] {' '}));
        assertEquals("a b\\x3c\\x0a", XssFilter.encodeForJs("a b<\n", new char[] {' '}));
        assertEquals("a&#x20;b", XssFilter.encodeForHTML("a b", new char[0]));
        assertNull(XssFilter.encodeForHTML(null));
        assertNull(XssFilter.encodeForJs(null, new char[] {' '}));
    }

    @Test
    public void encodesHref() {
        // The space becomes "+", é becomes its UTF-8 bytes %C3%A9 and "%20" is encoded again to
        // "%2520", while the URL's :/?=& stay.
        assertEquals("http://a.com/p?q=1+2&x=%C3%A9%2520", XssFilter.encodeForHref("http://a.com/p?q=1 2&x=é%20"));
    }

    @Test
    public void hrefRejectsPseudoProtocolsUnlessWhitelisted() {
        // Leading whitespace, mixed case and an embedded tab still count as the javascript scheme,
        // which yields "".
        assertEquals("", XssFilter.encodeForHref(" JaVa\tScript:alert(1)"));
        assertEquals("", XssFilter.encodeForHref("data:text/html,x"));
        assertEquals("data:text/html,x", XssFilter.encodeForHref("data:text/html,x", new String[] {"data:"}));
        // Whitelisted schemes match case-sensitively: "DATA:" does not allow "data:".
        assertEquals("", XssFilter.encodeForHref("data:text/html,x", new String[] {"DATA:"}));
    }

    @Test
    public void encodesRichText() {
        // onclick is removed, the script element vanishes with its content, and the javascript:
        // href is emptied but kept.
        assertEquals("<p class=\"c\">hi <a href=\"\">l</a></p>",
                XssFilter.encodeForRichText("<p class=\"c\" onclick=\"x()\">hi <script>alert(1)</script>"
                        + "<a href=\"javascript:alert(1)\">l</a></p>"));
    }

    @Test
    public void richTextKeepsDataSrcAndMergesCustomWhitelist() {
        // data: is kept in img src while vbscript: is emptied.
        assertEquals("<img src=\"data:image/png;base64,AA\"><img src=\"\">",
                XssFilter.encodeForRichText("<img src=\"data:image/png;base64,AA\"><img src=\"vbscript:x\">"));
        // The custom map adds data-x to span, class stays allowed, and id is dropped.
        assertEquals("<span data-x=\"1\" class=\"c\">t</span>", XssFilter.encodeForRichText(
                "<span data-x=\"1\" class=\"c\" id=\"i\">t</span>",
                Collections.singletonMap("span", new String[] {"data-x"})));
    }
}
