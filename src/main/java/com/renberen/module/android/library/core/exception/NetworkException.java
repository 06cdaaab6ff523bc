/*
 * A BaseException subtype with three integer codes, 0, 1 and 2, for an unavailable connection, a
 * timeout and an unknown host; each constructor only forwards its arguments to BaseException.
 */
package com.renberen.module.android.library.core.exception;

public class NetworkException extends BaseException {

    private static final long serialVersionUID = -480572138811725483L;
    public static final int UNAVAIBLE_CONNECTION_CODE = 0x0;
    public static final int CONNECTION_TIMEOUT_CODE = 0x1;
    public static final int UNKNOW_HOST_CODE = 0x2;

    public NetworkException() {
    }

    public NetworkException(int code, String message) {
        super(code, message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
