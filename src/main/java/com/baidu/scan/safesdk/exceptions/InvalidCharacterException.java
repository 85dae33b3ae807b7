/*
 * Checked exception carrying only a message about a rejected character.
 */
package com.baidu.scan.safesdk.exceptions;

public class InvalidCharacterException extends Exception {
    public InvalidCharacterException(String message) {
        super(message);
    }
}
