// Stand-in for the Cyan comment SDK's CyanException (com.sohu.cyan.android.sdk): the error a request reports.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {
    public CyanException(String message) {
        super(message);
    }
}
