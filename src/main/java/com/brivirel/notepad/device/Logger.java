/*
 * Thin wrapper over android.util.Log that gates most output on BuildConfig.isDebug, so verbose,
 * debug, info and warn calls log nothing in a non-debug build. The string-tagged error and
 * errorFormat methods log in every build, while the error overloads taking a Class or an object
 * for the tag are gated like the rest. Tags derived from objects are simple class names.
 */
package com.brivirel.notepad.device;

import android.util.Log;

public class Logger {

	public static void verbose(String tag, String msg) {
		if (BuildConfig.isDebug) {
			Log.v(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (BuildConfig.isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void debugFormat(String tag, String format, Object... args) {
		if (BuildConfig.isDebug) {
			// Formatting happens inside the check, so a non-debug build never pays for
			// String.format.
			String msg = String.format(format, args);
			Log.d(tag, msg);
		}
	}

	/**
	 * Logs at debug level, not info level.
	 */
	public static void info(String tag, String msg) {
		if (BuildConfig.isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void errorFormat(String tag, String format, Object... args) {
		String msg = String.format(format, args);
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	public static void debug(Object obj, String msg) {
		if (BuildConfig.isDebug) {
			Log.d(tagOf(obj), msg);
		}
	}

	public static void debug(Class<?> clz, String msg) {
		if (BuildConfig.isDebug) {
			Log.d(tagOf(clz), msg);
		}
	}

	public static void warn(Object obj, String msg) {
		if (BuildConfig.isDebug) {
			Log.w(tagOf(obj), msg);
		}
	}

	public static void warn(Class<?> clz, String msg) {
		if (BuildConfig.isDebug) {
			Log.w(tagOf(clz), msg);
		}
	}

	public static void error(Class<?> clz, String msg) {
		if (BuildConfig.isDebug) {
			Log.e(tagOf(clz), msg);
		}
	}

	private static String tagOf(final Object obj) {
		Class<?> objCls = null;
		// A Class argument is used directly instead of giving the tag "Class"; a null obj throws
		// NullPointerException, and an anonymous class gives an empty tag.
		if (obj instanceof Class<?>) {
			objCls = (Class<?>) obj;
		} else {
			objCls = obj.getClass();
		}

		return objCls.getSimpleName();
	}

	public static void error(Object obj, Throwable tr) {
		if (BuildConfig.isDebug) {
			Log.e(tagOf(obj), "", tr);
		}
	}

	public static void error(Class<?> clz, Throwable tr) {
		if (BuildConfig.isDebug) {
			Log.e(tagOf(clz), "", tr);
		}
	}

	public static void warn(Class<?> clz, Throwable tr) {
		if (BuildConfig.isDebug) {
			Log.w(tagOf(clz), "", tr);
		}
	}
}
