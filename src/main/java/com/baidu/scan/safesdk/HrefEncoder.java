package com.baidu.scan.safesdk;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;

/**
 * <p>
 * 按 UTF-8 对字符串做 URL 编码，字母、数字及 URL 保留字符保持不变，空格转为 +
 */

class HrefEncoder {
    /**
     * Characters copied unchanged. Besides letters and digits, URL reserved characters such as / ?
     * & = # stay intact, so a whole URL keeps its structure. '%' is not in the set: an already
     * encoded "%20" becomes "%2520".
     */
    private static BitSet dontNeedEncoding;
    private static final int CASE_Diff = ('a' - 'A');
    private static final String ENCODE = "UTF-8";

    static {
        dontNeedEncoding = new BitSet(256);
        int i;
        for (i = 'a'; i <= 'z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = 'A'; i <= 'Z'; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = '0'; i <= '9'; i++) {
            dontNeedEncoding.set(i);
        }
        dontNeedEncoding.set(' ');
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');
        dontNeedEncoding.set('~');
        dontNeedEncoding.set('!');
        dontNeedEncoding.set('#');
        dontNeedEncoding.set('$');
        dontNeedEncoding.set('&');
        dontNeedEncoding.set('+');
        dontNeedEncoding.set(',');
        dontNeedEncoding.set('/');
        dontNeedEncoding.set(':');
        dontNeedEncoding.set(';');
        dontNeedEncoding.set('=');
        dontNeedEncoding.set('?');
        dontNeedEncoding.set('@');
        dontNeedEncoding.set('[');
        dontNeedEncoding.set(']');
    }

    /**
     * Returns the same String instance when nothing changed. A null s throws NullPointerException.
     */
    static String encode(String s)
            throws UnsupportedEncodingException {
        boolean needToChange = false;
        StringBuffer out = new StringBuffer(s.length());
        Charset charset;
        CharArrayWriter charArrayWriter = new CharArrayWriter();

        try {
            // UTF-8 is a charset every Java platform must support, so these catches are not
            // expected to fire.
            charset = Charset.forName(ENCODE);
        } catch (IllegalCharsetNameException e) {
            throw new UnsupportedEncodingException(ENCODE);
        } catch (UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException(ENCODE);
        }

        for (int i = 0; i < s.length(); ) {
            int c = (int) s.charAt(i);
            // BitSet.get returns false beyond its size, so every character above 255 takes the
            // encoding branch.
            if (dontNeedEncoding.get(c)) {
                if (c == ' ') {
                    c = '+';
                    needToChange = true;
                }
                out.append((char) c);
                i++;
            } else {
                // convert to external encoding before hex conversion
                do {
                    // Consecutive characters that need encoding are collected and converted
                    // together, so a surrogate pair becomes one 4-byte UTF-8 sequence. For
                    // example, "é" gives %C3%A9.
                    charArrayWriter.write(c);
                    /*
                     * If this character represents the start of a Unicode
                     * surrogate pair, then pass in two characters. It's not
                     * clear what should be done if a bytes reserved in the
                     * surrogate pairs range occurs outside of a legal
                     * surrogate pair. For now, just treat it as if it were
                     * any other character.
                     */
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        // A high surrogate without a following low surrogate is written alone.
                        // getBytes then substitutes the charset replacement "?", which is emitted
                        // as %3F.
                        if ((i + 1) < s.length()) {
                            int d = (int) s.charAt(i + 1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                charArrayWriter.write(d);
                                i++;
                            }
                        }
                    }
                    i++;
                } while (i < s.length() && !dontNeedEncoding.get((c = (int) s.charAt(i))));

                charArrayWriter.flush();
                String str = new String(charArrayWriter.toCharArray());
                byte[] ba = str.getBytes(charset);
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        // forDigit returns lowercase a-f; subtracting the case difference makes
                        // them A-F, so 0xC3 gives "%C3".
                        ch -= CASE_Diff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= CASE_Diff;
                    }
                    out.append(ch);
                }
                // Cleared so the next run of characters does not re-emit this one.
                charArrayWriter.reset();
                needToChange = true;
            }
        }
        return (needToChange ? out.toString() : s);
    }
}
