/*
 * Checks that all four XML parser factories from SafeXml apply the chosen Level. NONE expands an
 * external file entity. LOW accepts a DOCTYPE and expands internal entities but drops external
 * ones. The no-argument constructor refuses any DOCTYPE with an error message naming it. Each
 * Parser reduces a document to its root text, so one assertion covers all four.
 */
package com.baidu.scan.safesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.SAXParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class SafeXmlTest {
    /**
     * Declares only an internal entity, so expanding it reads no file.
     */
    private static final String INTERNAL = "<!DOCTYPE r [<!ENTITY e \"inner\">]><r>&e;</r>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private interface Parser {
        String text(SafeXml safeXml, String xml) throws Exception;
    }

    /**
     * The four factories, each returning the root element's text.
     */
    private static final Parser[] PARSERS = {
        (safeXml, xml) -> safeXml.getDocumentBuilderFactory().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement().getTextContent(),
        (safeXml, xml) -> safeXml.getSAXBuilder().build(new StringReader(xml)).getRootElement().getText(),
        (safeXml, xml) -> safeXml.getSAXReader().read(new StringReader(xml)).getRootElement().getText(),
        (safeXml, xml) -> {
            // SAX may deliver text in several chunks through characters, so they are appended.
            StringBuilder text = new StringBuilder();
            SAXParser parser = safeXml.getSAXParserFactory().newSAXParser();
            parser.parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }
            });
            return text.toString();
        }
    };

    @Test
    public void factoriesDoNotResolveExternalEntities() throws Exception {
        File secret = folder.newFile("secret.txt");
        Files.write(secret.toPath(), "SECRET".getBytes());
        // The entity points at a temp file's URI: "aSECRET" means its content was pulled in, "a"
        // means it was dropped.
        String xxe = "<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><r>a&x;</r>";
        for (Parser parser : PARSERS) {
            assertEquals("a", parser.text(new SafeXml(SafeXml.Level.LOW), xxe));
            assertEquals("aSECRET", parser.text(new SafeXml(SafeXml.Level.NONE), xxe));
            assertDoctypeRejected(parser, xxe);
        }
    }

    @Test
    public void lowAcceptsAnInternalDtdAndHighRejectsIt() throws Exception {
        for (Parser parser : PARSERS) {
            assertEquals("inner", parser.text(new SafeXml(SafeXml.Level.LOW), INTERNAL));
            assertDoctypeRejected(parser, INTERNAL);
        }
    }

    private static void assertDoctypeRejected(Parser parser, String xml) {
        try {
            parser.text(new SafeXml(), xml);
            fail();
        } catch (Exception e) {
            // String.valueOf guards a null message, and any other exception is rethrown so
            // unrelated parse errors do not pass as a refusal.
            if (!String.valueOf(e.getMessage()).contains("DOCTYPE")) {
                throw new AssertionError(e);
            }
        }
    }
}
