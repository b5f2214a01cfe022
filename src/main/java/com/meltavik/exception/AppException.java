/*
 * Checked exception carrying a message, an optional cause and a status code that stays -1 unless a
 * constructor taking statusCode sets it.
 */
package com.meltavik.exception;

/**
 * 自定义异常类
 */
public class AppException extends Exception {
    private int statusCode = -1;

    public AppException(Exception e) {
        super(e);
        // Only this constructor prints the wrapped exception to standard output.
        System.out.println(e.toString());
    }

    public AppException(String msg) {
        super(msg);
    }

    public AppException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public AppException(String msg, Exception e) {
        super(msg, e);
    }

    public AppException(String msg, Exception e, int statusCode) {
        super(msg, e);
        this.statusCode = statusCode;
    }
}
