package com.renberen.module.android.library.core.exception;

/**
 * Base of the module's checked exceptions; keeps the code given to the code-taking constructors.
 */
public class BaseException extends Exception {

    /**
     * Kept fixed so that the serialized form does not depend on the field list.
     */
    private static final long serialVersionUID = -2630416385862418203L;

    /**
     * Stays 0 when the constructor takes no code.
     */
    private int code;

    public BaseException() {
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Codes are the caller's own. A code of 0 cannot be told apart from no code at all.
     */
    public BaseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public BaseException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
