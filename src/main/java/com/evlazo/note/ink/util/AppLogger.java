/*
 * Sends log calls to android.util.Log under one fixed tag, putting the class and method of the
 * calling code in front of each message. Every public method picks a level and, if given, a
 * throwable, and passes its text through buildMessage.
 */
package com.evlazo.note.ink.util;

import android.util.Log;

public class AppLogger
{
	protected static final String TAG = "inknote";

	private AppLogger()
	{
	}

	protected static String buildMessage(String msg)
    {
        // Index 2 skips frame 0 (buildMessage) and frame 1 (the public level method), landing on
        // its caller; calling buildMessage from any other depth names the wrong method.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return new StringBuilder()
                .append(caller.getClassName())
                .append(".")
                .append(caller.getMethodName())
                .append("(): ")
                .append(msg).toString();
    }

	/** Log Level: Debug **/
	public static void d(String msg)
	{
		Log.d(TAG, buildMessage(msg));
	}

	public static void d(String msg, Throwable e)
	{
		Log.d(TAG, buildMessage(msg), e);
	}

	/** Log Level: Error **/
	public static void e(String msg)
	{
		Log.e(TAG, buildMessage(msg));
	}

	public static void e(String msg, Throwable e)
	{
		Log.e(TAG, buildMessage(msg), e);
	}

	/** Log Level: Info **/
	public static void i(String msg)
	{
		Log.i(TAG, buildMessage(msg));
	}

	public static void i(String msg, Throwable e)
	{
		Log.i(TAG, buildMessage(msg), e);
	}

	/** Log Level: Verbose **/
	public static void v(String msg)
	{
        Log.v(TAG, buildMessage(msg));
	}

	public static void v(String msg, Throwable e)
	{
		Log.v(TAG, buildMessage(msg), e);
	}

	/** Log Level: Warn **/
	public static void w(String msg)
	{
		Log.w(TAG, buildMessage(msg));
	}

	public static void w(String msg, Throwable e)
	{
        Log.w(TAG, buildMessage(msg), e);
	}

	public static void w(Throwable e)
	{
        // With an empty message the line reads just "Class.method(): ", followed by the
        // throwable's stack trace.
        Log.w(TAG, buildMessage(""), e);
	}
}
