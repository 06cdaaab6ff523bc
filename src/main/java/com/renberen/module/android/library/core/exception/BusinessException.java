/*
 * A BaseException subtype whose constructors pass an optional numeric code, message and cause
 * straight to BaseException, adding no state of its own.
 */
package com.renberen.module.android.library.core.exception;

public class BusinessException extends BaseException {

    private static final long serialVersionUID = 5450885835782203537L;

    public BusinessException() {
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(int code, String message) {
        super(code, message);
    }

    public BusinessException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
