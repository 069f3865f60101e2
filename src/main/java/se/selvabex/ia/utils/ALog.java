/*
 * Wraps android.util.Log and tags each message with the caller's source file name and line number.
 * DEBUG is a false constant, so every method returns before it logs anything. When DEBUG is on, a
 * message goes out only if the current level's ordinal is at least that message's ordinal. With
 * level set to info (ordinal 0), only i passes, because debug is 1, warning 2 and error 3.
 */
package se.selvabex.ia.utils;

import android.util.Log;

public class ALog
{
    private static final boolean DEBUG = false;

    public enum LogLevel
    {
        info, debug, warning, error
    }

    private static LogLevel level = LogLevel.info;

    public static void e(String msg)
    {
        if (!DEBUG)
            return;

        if (level.ordinal() >= LogLevel.error.ordinal())
            Log.e(getLogTag(Thread.currentThread().getStackTrace()), msg);
    }

    public static void i(String msg)
    {
        if (!DEBUG)
            return;

        if (level.ordinal() >= LogLevel.info.ordinal())
            Log.i(getLogTag(Thread.currentThread().getStackTrace()), msg);
    }

    public static void d(String msg)
    {
        if (!DEBUG)
            return;

        if (level.ordinal() >= LogLevel.debug.ordinal())
            Log.d(getLogTag(Thread.currentThread().getStackTrace()), msg);
    }

    public static void w(String msg)
    {
        if (!DEBUG)
            return;

        if (level.ordinal() >= LogLevel.warning.ordinal())
            Log.w(getLogTag(Thread.currentThread().getStackTrace()), msg);
    }

    /**
     * Builds a tag such as "Foo.java:42 " from the same frame that getTag and getLineNumber read.
     */
    private static String getLogTag(StackTraceElement[] trace)
    {
        return getTag(trace) + getLineNumber(trace);
    }

    /**
     * Index 3 is taken as the caller of e, i, d or w, which skips the frames for the stack-trace
     * call and the logging method itself. Calling this from anywhere else would tag the wrong
     * frame.
     */
    private static String getLineNumber(StackTraceElement[] trace)
    {
        return ":" + trace[3].getLineNumber() + " ";
    }

    private static String getTag(StackTraceElement[] trace)
    {
        return trace[3].getFileName();
    }
}
