package com.renberen.module.android.library.core.exception;

public class BusinessException extends BaseException {

    private static final long serialVersionUID = 5450885835782203537L;

    public BusinessException() {
    }

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(int code, String message) {
        // The code argument is not passed to the superclass, so it is dropped.
        super(message);
    }

    /**
     * The code argument is dropped here too; only the message and cause reach the superclass.
     */
    public BusinessException(int code, String message, Throwable cause) {
        super(message, cause);
    }
}
