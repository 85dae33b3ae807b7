package com.baidu.game.publish.base.operation.authenticate.model;

/**
 * The passport server's answer about an account's real-name authentication.
 */
public class AuthenticateResult {
    /** Status values: not authenticated, authenticated. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_AUTHENTICATED = 1;

    private final int status;

    public AuthenticateResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
