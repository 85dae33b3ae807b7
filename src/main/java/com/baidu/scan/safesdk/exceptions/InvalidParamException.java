/*
 * Unchecked exception for a rejected parameter; callers need not declare it.
 */
package com.baidu.scan.safesdk.exceptions;

public class InvalidParamException extends RuntimeException {
    public InvalidParamException(String message) {
        super(message);
    }
}
