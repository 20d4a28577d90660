/*
 * Wraps one int code in an immutable value that a manager hands out; the class itself never checks
 * the code.
 */
package com.bralatix.sdk;

/**
 * An error reported by a manager. Codes: 100 no connection, 201 email already registered,
 * 202 user silenced, 301 trip too short, 302 GPS disabled; any other code comes from the server.
 */
public class GeneralError {
    private final int errorCode;

    public GeneralError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
