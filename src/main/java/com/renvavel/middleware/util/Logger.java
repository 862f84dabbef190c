package com.renvavel.middleware.util;

import android.util.Log;

import java.util.Locale;

/**
 * Static logger with one fixed tag. Nothing is written until setEnable(true), because sEnable
 * starts false.
 */
public class Logger {
    private static boolean sEnable;
    private static String sTag = "KalleSample";
    private static final String ERROR_MESSAGE = "An exception occurs.";

    /**
     * Sets whether to enable log.
     *
     * @param enable true for enable.
     */
    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    /**
     * Verbose message.
     *
     * @param value message object.
     */
    public static void v(Object value) {
        // String.valueOf turns a null value into "null" rather than throwing.
        if (sEnable)
            Log.v(sTag, String.valueOf(value));
    }

    /**
     * Verbose exception message.
     *
     * @param t       throwable.
     */
    public static void v(Throwable t) {
        if (sEnable)
            Log.v(sTag, buildMessage(ERROR_MESSAGE), t);
    }

    /**
     * Verbose exception message.
     *
     * @param value message object.
     * @param t     throwable.
     */
    public static void v(Object value, Throwable t) {
        if (sEnable)
            Log.v(sTag, buildMessage(value), t);
    }

    /**
     * Info message.
     *
     * @param value message object.
     */
    public static void i(Object value) {
        if (sEnable)
            Log.i(sTag, String.valueOf(value));
    }

    /**
     * Info exception message.
     *
     * @param t       throwable.
     */
    public static void i(Throwable t) {
        if (sEnable)
            Log.i(sTag, buildMessage(ERROR_MESSAGE), t);
    }

    /**
     * Info exception message.
     *
     * @param value message object.
     * @param t     throwable.
     */
    public static void i(Object value, Throwable t) {
        if (sEnable)
            Log.i(sTag, buildMessage(value), t);
    }

    /**
     * Debug message.
     *
     * @param value message object.
     */
    public static void d(Object value) {
        if (sEnable)
            Log.d(sTag, String.valueOf(value));
    }

    /**
     * Debug exception message.
     *
     * @param t       throwable.
     */
    public static void d(Throwable t) {
        if (sEnable)
            Log.d(sTag, buildMessage(ERROR_MESSAGE), t);
    }

    /**
     * Debug exception message.
     *
     * @param value message object.
     * @param t     throwable.
     */
    public static void d(Object value, Throwable t) {
        if (sEnable)
            Log.d(sTag, buildMessage(value), t);
    }

    /**
     * Warn message.
     *
     * @param value message object.
     */
    public static void w(Object value) {
        if (sEnable)
            Log.w(sTag, String.valueOf(value));
    }

    /**
     * Warn exception message.
     *
     * @param t       throwable.
     */
    public static void w(Throwable t) {
        if (sEnable)
            Log.w(sTag, buildMessage(ERROR_MESSAGE), t);
    }

    /**
     * Warn exception message.
     *
     * @param value message object.
     * @param t     throwable.
     */
    public static void w(Object value, Throwable t) {
        if (sEnable)
            Log.w(sTag, buildMessage(value), t);
    }

    /**
     * Error message.
     *
     * @param value message object.
     */
    public static void e(Object value) {
        if (sEnable)
            Log.e(sTag, String.valueOf(value));
    }

    /**
     * Error exception message.
     *
     * @param t       throwable.
     */
    public static void e(Throwable t) {
        if (sEnable)
            Log.e(sTag, buildMessage(ERROR_MESSAGE), t);
    }

    /**
     * Error exception message.
     *
     * @param value message object.
     * @param t     throwable.
     */
    public static void e(Object value, Throwable t) {
        if (sEnable)
            Log.e(sTag, buildMessage(value), t);
    }

    /**
     * Puts the thread id and the calling class and method in front of the message.
     */
    private static String buildMessage(Object value) {
        // Stays "<unknown>" if the stack has fewer than three frames.
        String message = "<unknown>";

        StackTraceElement[] elements = (new Throwable()).fillInStackTrace().getStackTrace();
        // Index 0 is buildMessage and index 1 is the public log method, so index 2 is that
        // method's caller.
        for (int i = 2; i < elements.length; i++) {
            if (!elements[i].getClass().equals(Logger.class)) {
                String className = elements[i].getClassName();
                // Keeps only the simple name: "com.a.Outer$Inner" becomes "Outer$Inner", then
                // "Inner".
                className = className.substring(className.lastIndexOf('.') + 1);
                className = className.substring(className.lastIndexOf('$') + 1);
                message = className + "." + elements[i].getMethodName();
                break;
            }
        }

        // Locale.US keeps the digits ASCII. For example, thread 2 calling MainActivity.onCreate
        // with "hi" gives "[2] MainActivity.onCreate: hi".
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), message, String.valueOf(value));
    }
}
