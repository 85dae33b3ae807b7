package com.baidu.game.publish.base.operation;

/**
 * An operation method: its code and its parameters.
 */
public class OperationMethod {
    private final int code;
    private final String params;

    public OperationMethod(int code, String params) {
        this.code = code;
        this.params = params;
    }

    public int getCode() {
        return code;
    }

    public String getParams() {
        return params;
    }
}
