/*
 * Tests SafeExec.execute, where each command argument is a String array: a format first, then the
 * values for its %s slots. Values substituted into "sh -c" must reach the shell as literal text.
 * Malformed arrays, and formats given too few values, are refused with exceptions.
 */
package com.baidu.scan.safesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.baidu.scan.safesdk.exceptions.IllegalFormatException;
import com.baidu.scan.safesdk.exceptions.InvalidParamException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class SafeExecTest {

    @Test
    public void quotesArgumentsForTheShell() throws Exception {
        Process process = SafeExec.execute(new String[][] {{"sh"}, {"-c"},
                {"echo %s %s", "a'b; echo injected", "--rf"}}, true);
        // The quote and semicolon come back verbatim, so the payload stayed one word, and "--rf"
        // arrives as "rf" with its leading dashes removed.
        assertEquals("a'b; echo injected rf\n", read(process.getInputStream()));
        assertEquals(0, process.waitFor());
    }

    @Test
    public void rejectsMalformedCommands() throws Exception {
        // Each case raises InvalidParamException: null, an empty command, a null element and an
        // empty element.
        String[][][] invalid = {null, {}, {{"echo"}, null}, {{"echo"}, {}}};
        for (String[][] cmdArray : invalid) {
            try {
                SafeExec.execute(cmdArray);
                fail();
            } catch (InvalidParamException expected) {
            }
        }
        try {
            // "%s %s" given one value throws IllegalFormatException.
            SafeExec.execute(new String[][] {{"echo"}, {"%s %s", "a"}});
            fail();
        } catch (IllegalFormatException expected) {
        }
    }

    /**
     * Drains the stream into memory and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }
}
