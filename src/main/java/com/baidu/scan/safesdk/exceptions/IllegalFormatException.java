/*
 * Checked exception for input in a bad format; it keeps the underlying cause.
 */
package com.baidu.scan.safesdk.exceptions;

public class IllegalFormatException extends Exception {
    public IllegalFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
