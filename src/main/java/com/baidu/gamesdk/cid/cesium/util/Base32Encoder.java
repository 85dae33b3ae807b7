/*
 * Encodes bytes as Base32-style text in blocks of five input bytes. Each block is split into eight
 * 5-bit indices into a caller-supplied alphabet, with optional lowercasing and '=' padding for the
 * last short block.
 */
package com.baidu.gamesdk.cid.cesium.util;

import java.io.ByteArrayOutputStream;

public class Base32Encoder {

    /**
     * Indexed by values 0 to 31, so it must hold at least 32 characters.
     */
    private String alphabet;
    private boolean padded;
    private boolean lowerCase;

    public Base32Encoder(String alphabet, boolean useBasePadding, boolean lowercase) {
        this.alphabet = alphabet;
        this.padded = useBasePadding;
        this.lowerCase = lowercase;
    }

    public String encode(byte[] bytes) {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // (length + 4) / 5 rounds up, so a trailing partial block is processed with zero bytes
        // filling the gap; an empty array yields an empty string.
        for (int i = 0; i < (bytes.length + 4) / 5; i++) {
            short[] inputBuff = new short[5];
            int[] outputBuff = new int[8];
            int actualLen = 5;
            for (int j = 0; j < 5; j++) {
                int num = i * 5 + j;
                if (num < bytes.length) {
                    inputBuff[j] = (short) (bytes[num] & 0xff);
                } else {
                    inputBuff[j] = 0;
                    actualLen--;
                }
            }
            // actualLen is 1 to 5 here, so the -1 default is never returned; e.g. 2 real bytes
            // give 4 pad slots, leaving 4 emitted characters.
            int padCount = padCountFor(actualLen);
            outputBuff[0] = (byte) ((inputBuff[0] >> 3) & 0x1f);
            outputBuff[1] = (byte) (((inputBuff[0] & 0x07) << 2) | ((inputBuff[1] >> 6) & 0x03));
            outputBuff[2] = (byte) ((inputBuff[1] >> 1) & 0x1f);
            outputBuff[3] = (byte) (((inputBuff[1] & 0x01) << 4) | ((inputBuff[2] >> 4) & 0x0f));
            outputBuff[4] = (byte) (((inputBuff[2] & 0x0f) << 1) | ((1 & (inputBuff[3] >> 7))));
            outputBuff[5] = (byte) ((inputBuff[3] >> 2) & 0x1f);
            int tmp = (inputBuff[3] & 0x03) << 3;
            outputBuff[6] = (byte) ((inputBuff[4] >> 5) & 0x07 | tmp);
            outputBuff[7] = (byte) (inputBuff[4] & 0x1f);
            for (int k = 0; k < outputBuff.length - padCount; k++) {
                char ch = alphabet.charAt(outputBuff[k]);
                if (lowerCase)
                    ch = Character.toLowerCase(ch);
                // write keeps only the low eight bits of each char, and the bytes are turned back
                // into a String with the platform default charset.
                byteOut.write(ch);
            }
            if (padded) {
                for (int k = outputBuff.length - padCount; k < outputBuff.length; k++) {
                    byteOut.write('=');
                }
            }
        }
        return new String(byteOut.toByteArray());
    }

    private static int padCountFor(int len) {
        switch (len) {
            case 1:
                return 6;
            case 2:
                return 4;
            case 3:
                return 3;
            case 4:
                return 1;
            case 5:
                return 0;
            default:
                return -1;
        }
    }
}
