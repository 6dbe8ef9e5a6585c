/*
 * Calls MotionEvent's per-pointer getX, getY and getPointerCount through reflection instead of
 * direct calls. initMethods looks the three methods up and reports whether that worked. The
 * accessors return 0 when the lookup has not happened or the call throws, so callers cannot tell a
 * real 0 from a failure.
 */
package com.torbedor.iReader.app;

import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MotionEventCompat {

	private static Method getXMethod;
	private static Method getYMethod;
	private static Method getPointerCountMethod;

	public static boolean initMethods() {
		// Only getXMethod is checked, so after a first lookup that found it, later calls return
		// true at once.
		if (getXMethod == null) {
			Class<?>[] paramType = new Class[] { int.class };
			Class<?> cls;
			try {
				cls = Class.forName("android.view.MotionEvent");
				getXMethod = cls.getMethod("getX", paramType);
				getYMethod = cls.getMethod("getY", paramType);
				getPointerCountMethod = cls.getMethod("getPointerCount");
				return true;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	public static float getX(MotionEvent event, int Pointer) {
		if (getXMethod == null) {
			return 0;
		}
		try {
			return (Float) getXMethod.invoke(event, Pointer);
		} catch (Exception e) {
			return 0;
		}
	}

	public static float getY(MotionEvent event, int Pointer) {
		if (getYMethod == null) {
			return 0;
		}
		try {
			return (Float) getYMethod.invoke(event, Pointer);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getPointerCount(MotionEvent event) {
		if (getPointerCountMethod == null) {
			return 0;
		}
		try {
			return (Integer) getPointerCountMethod.invoke(event);
		} catch (Exception e) {
			return 0;
		}
	}
}
