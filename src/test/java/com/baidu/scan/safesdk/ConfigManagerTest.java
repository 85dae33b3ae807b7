/*
 * Tests ConfigManager's static configuration. Once a file is loaded, a later load of a missing
 * path returns false and keeps the values. With nothing loaded, the same missing path throws
 * IOException. The second test clears the private propertiesLoader field by reflection to reach
 * that empty state. It restores the field in finally, so other test classes sharing the static
 * configuration keep seeing the test properties.
 */
package com.baidu.scan.safesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigManagerTest {

    @Test
    public void loadsOnceAndServesTheValues() throws Exception {
        TestConfig.load();
        // With a configuration already loaded, a missing file is reported as false and does not
        // replace the loaded values.
        assertFalse(ConfigManager.loadConfig("no-such-file.properties"));
        assertTrue(ConfigManager.getRedirectLimit());
        assertArrayEquals(new String[] {"sina.com.cn", "*.example.com"}, ConfigManager.getRedirectWhitelist());
        assertEquals(12, ConfigManager.getFileNameLength());
        assertEquals(16L, ConfigManager.getFileContentLength());
        assertArrayEquals(new String[] {"txt", "JPG"}, ConfigManager.getFileExtensionWhitelist());
        assertFalse(ConfigManager.getFileAllowNoExtension());
        assertArrayEquals(new String[] {"."}, ConfigManager.getSqlCharacterWhitelist());
        assertEquals("java.lang.*", ConfigManager.getSerialFilter());
    }

    /**
     * Runs on an emptied ConfigManager and puts the loaded configuration back afterwards.
     */
    @Test
    public void failedLoadStoresNothingAndValuesParseStrictly() throws Exception {
        TestConfig.load();
        Field field = ConfigManager.class.getDeclaredField("propertiesLoader");
        field.setAccessible(true);
        // The loaded instance is kept so finally can put it back, because later tests in the same
        // JVM read this static field.
        Object loaded = field.get(null);
        field.set(null, null);
        try {
            try {
                ConfigManager.loadConfig("no-such-file.properties");
                fail();
            } catch (IOException expected) {
            }
            // An empty redirect entry, an '@' in a host and a multi-character SQL whitelist entry
            // each make loadConfig throw InvalidParamException.
            assertRejected("redirect.whitelist=a.com;;b.com");
            assertRejected("redirect.whitelist=a.com@b.com");
            assertRejected("sql.character.whitelist=.;ab");
            // Nothing was stored by those rejected loads: the length getter falls back to -1 and
            // the whitelist getter to null.
            assertEquals(-1, ConfigManager.getFileNameLength());
            assertNull(ConfigManager.getRedirectWhitelist());

            // These loose values are accepted, not rejected: "TRUE" in capitals, a non-numeric
            // length, and empty extension entries.
            assertTrue(ConfigManager.loadConfig(write("redirect.limit=TRUE\nfile.name.length=abc\n"
                    + "file.extension.whitelist=a;;b;\nsql.character.whitelist=.;-")));
            // "TRUE" yields false, and "abc" yields -1 instead of an error.
            assertFalse(ConfigManager.getRedirectLimit());
            assertEquals(-1, ConfigManager.getFileNameLength());
            // Empty extension entries are kept in the middle while the trailing ";" adds none, so
            // "a;;b;" gives "a", "", "b".
            assertArrayEquals(new String[] {"a", "", "b"}, ConfigManager.getFileExtensionWhitelist());
        } finally {
            field.set(null, loaded);
        }
    }

    /**
     * Expects InvalidParamException. fail(content) names the properties text that loaded when it
     * should not have.
     */
    private static void assertRejected(String content) throws Exception {
        try {
            ConfigManager.loadConfig(write(content));
            fail(content);
        } catch (InvalidParamException expected) {
        }
    }

    private static String write(String content) throws IOException {
        File file = File.createTempFile("safesdk", ".properties");
        file.deleteOnExit();
        // Written as ISO-8859-1, the encoding of .properties files; every test value here is ASCII
        // anyway.
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
        return file.getPath();
    }
}
