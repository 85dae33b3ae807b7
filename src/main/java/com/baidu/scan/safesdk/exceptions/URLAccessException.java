/*
 * Unchecked exception for a URL that may not be accessed; it carries only a message.
 */
package com.baidu.scan.safesdk.exceptions;

public class URLAccessException extends RuntimeException {
    public URLAccessException(String message) {
        super(message);
    }
}
