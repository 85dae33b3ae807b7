/*
 * Checked exception whose message describes a rejected file, with no cause.
 */
package com.baidu.scan.safesdk.exceptions;

public class InvalidFileException extends Exception {
    public InvalidFileException(String message) {
        super(message);
    }
}
