/*
 * Checked exception for a URL whose protocol is rejected; callers must handle it.
 */
package com.baidu.scan.safesdk.exceptions;

public class URLProtocolException extends Exception {
    public URLProtocolException(String message) {
        super(message);
    }
}
