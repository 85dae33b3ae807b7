/*
 * Checks Base32Encoder against the RFC 4648 vectors "f" through "foobar" with the standard
 * alphabet. It also checks the unpadded and lowercase forms chosen by the second and third
 * constructor arguments.
 */
package com.baidu.gamesdk.cid.cesium.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base32EncoderTest {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    @Test
    public void encodesInEachForm() {
        Base32Encoder padded = new Base32Encoder(ALPHABET, true, false);
        assertEquals("", padded.encode(new byte[0]));
        assertEquals("MY======", padded.encode("f".getBytes()));
        assertEquals("MZXQ====", padded.encode("fo".getBytes()));
        assertEquals("MZXW6===", padded.encode("foo".getBytes()));
        assertEquals("MZXW6YQ=", padded.encode("foob".getBytes()));
        assertEquals("MZXW6YTB", padded.encode("fooba".getBytes()));
        assertEquals("MZXW6YTBOI======", padded.encode("foobar".getBytes()));
        // Ten 0xFF bytes are 80 one bits, exactly 16 five-bit groups of value 31, so every symbol
        // is the alphabet's last character '7' and no padding appears.
        assertEquals("7777777777777777", padded.encode(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1}));

        assertEquals("MZXW6YTBOI", new Base32Encoder(ALPHABET, false, false).encode("foobar".getBytes()));
        assertEquals("mzxw6ytboi======", new Base32Encoder(ALPHABET, true, true).encode("foobar".getBytes()));
    }
}
