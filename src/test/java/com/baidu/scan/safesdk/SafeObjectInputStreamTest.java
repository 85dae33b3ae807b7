/*
 * Tests SafeObjectInputStream's readObject overloads, which take the allowed types as Class
 * objects, as a class-name array or as one string. A Date is serialised with ObjectOutputStream
 * and read back through each form. With an empty or null list, only the configured serial filter
 * applies. That filter is "java.lang.*" in the test properties, so Integer passes and Date is
 * refused with InvalidClassException.
 */
package com.baidu.scan.safesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class SafeObjectInputStreamTest {
    private static final Date DATE = new Date(1000L);

    @BeforeClass
    public static void loadConfig() throws Exception {
        TestConfig.load();
    }

    @Test
    public void readsAllowedClassesThreeWays() throws Exception {
        assertEquals(DATE, stream(DATE).readObject(Date.class));
        assertEquals(DATE, stream(DATE).readObject(new String[] {"java.util.Date"}));
        assertEquals(DATE, stream(DATE).readObject("java.util.Date"));
    }

    @Test
    public void configuredRuleAllowsAndEverythingElseIsRejected() throws Exception {
        assertEquals(7, stream(7).readObject(new Class<?>[0]));
        assertEquals(7, stream(7).readObject((String) null));
        assertRejected(() -> stream(DATE).readObject(new Class<?>[0]));
        assertRejected(() -> stream(DATE).readObject(new String[0]));
        // A semicolon-separated list that matches neither java.util.Date nor a pattern covering it
        // still refuses Date.
        assertRejected(() -> stream(DATE).readObject("java.util.HashMap;java.time.*"));
        try {
            // An unknown class name surfaces as ClassNotFoundException, not as a refusal.
            stream(DATE).readObject(new String[] {"no.such.Type"});
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    /**
     * Lets assertRejected take lambdas that throw checked exceptions.
     */
    private interface Read {
        Object run() throws Exception;
    }

    private static void assertRejected(Read read) throws Exception {
        try {
            read.run();
            fail();
        } catch (InvalidClassException expected) {
        }
    }

    /**
     * Serialises one value and returns a fresh stream over those bytes, so each read starts at
     * that object.
     */
    private static SafeObjectInputStream stream(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return new SafeObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }
}
