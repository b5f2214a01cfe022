package com.meltavik.scenemanger.exception;

/**
 * 自定义异常类
 */
public class SceneException extends Exception {
    /**
     * Stays -1 unless one of the constructors taking a statusCode is used.
     */
    private int statusCode = -1;

    public SceneException(Exception e) {
        super(e);
        // Also prints the wrapped exception to standard output.
        System.out.println(e.toString());
    }

    public SceneException(String msg) {
        super(msg);
    }

    public SceneException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public SceneException(String msg, Exception e) {
        super(msg, e);
    }

    public SceneException(String msg, Exception e, int statusCode) {
        super(msg, e);
        this.statusCode = statusCode;
    }
}
