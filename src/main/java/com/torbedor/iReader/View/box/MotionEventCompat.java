/*
 * Gives static, index-based access to the pointer ids, coordinates and pointer count of a
 * MotionEvent, plus masks for splitting the packed action value. Each pointer call forwards to the
 * single impl chosen when the class loads. That impl is the Honeycomb variant, which hands every
 * call to MultiTouchCompat. The base variant answers as if only pointer 0 exists. getActionMasked
 * and getActionIndex work directly on the action bits and do not go through impl.
 */
package com.torbedor.iReader.View.box;

import android.view.MotionEvent;

import com.android.internal.util.Predicate;

public class MotionEventCompat {
	/**
	 * Created once when the class loads and shared by every static pointer call below, so
	 * replacing it changes all pointer lookups at once.
	 */
	static final MotionEventCompatImpl impl = new MotionEventCompatImplHoneycomb();
	/**
	 * Contract each variant fills; its getActionMasked returns a pointer count, which is the value
	 * getPointerCount reads.
	 */
	static interface MotionEventCompatImpl {
		public int getPointerId(MotionEvent event, int pointerIndex);
		public int findPointerIndex(MotionEvent event, int pointerId);
		public float getX(MotionEvent event, int pointerIndex);
		public float getY(MotionEvent event, int pointerIndex);
		public int getActionMasked(MotionEvent event);
	}
	
	/**
	 * Single-pointer variant: only index 0 and id 0 are accepted, and any other value either maps
	 * to -1 or throws IndexOutOfBoundsException.
	 */
	static class MotionEventCompatImplBase implements MotionEventCompatImpl {
		MotionEventCompatImplBase() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		@Override
		public int getPointerId(MotionEvent event, int pointerIndex) {
			// Index 0 maps to id 0; any other index reports -1 rather than throwing, unlike the
			// lookups below.
			return pointerIndex == 0 ? 0 : -1;
		}
		
		@Override
		public int findPointerIndex(MotionEvent event, int pointerId) {
			if (pointerId != 0) {
				throw new IndexOutOfBoundsException(
						"Pre-Eclair does not support multiple pointers");
			}
			return 0;
		}
		
		@Override
		public float getX(MotionEvent event, int pointerIndex) {
			if (pointerIndex != 0) {
				throw new IndexOutOfBoundsException(
						"Pre-Eclair does not support multiple pointers");
			}
			return event.getX();
		}
		
		@Override
		public float getY(MotionEvent event, int pointerIndex) {
			if (pointerIndex != 0) {
				throw new IndexOutOfBoundsException(
						"Pre-Eclair does not support multiple pointers");
			}
			return event.getY();
		}

		@Override
		public int getActionMasked(MotionEvent event) {
			// A fixed 1, matching the single pointer the other methods here accept;
			// getPointerCount returns this value when this variant is in use.
			return 1;
		}
	}
	
	/**
	 * Passes each call unchanged to MultiTouchCompat; getActionMasked supplies the pointer count
	 * from MultiTouchCompat.getPointerCount.
	 */
	static class MotionEventCompatImplHoneycomb implements MotionEventCompatImpl {
		MotionEventCompatImplHoneycomb() {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		public int getPointerId(MotionEvent event, int pointerIndex) {
			return MultiTouchCompat.getPointerId(event, pointerIndex);
		}
		
		public int findPointerIndex(MotionEvent event, int pointerId) {
			return MultiTouchCompat.findPointerIndex(event, pointerId);
		}
		
		public float getX(MotionEvent event, int pointerIndex) {
			return MultiTouchCompat.getX(event, pointerIndex);
		}
		
		public float getY(MotionEvent event, int pointerIndex) {
			return MultiTouchCompat.getY(event, pointerIndex);
		}

		@Override
		public int getActionMasked(MotionEvent event) {
			return MultiTouchCompat.getPointerCount(event);
		}
	}

	public MotionEventCompat() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
    /**
     * Same values as the matching MotionEvent constants: the low byte of an action holds the
     * action code, and the next byte holds the pointer index for pointer down and up.
     */
    public static final int ACTION_MASK             = 0xff;

    public static final int ACTION_POINTER_DOWN     = 5;

    public static final int ACTION_POINTER_UP       = 6;

    public static final int ACTION_HOVER_MOVE       = 7;

    public static final int ACTION_SCROLL           = 8;

    public static final int ACTION_POINTER_INDEX_MASK  = 0xff00;

    public static final int ACTION_HOVER_ENTER = 9;

    public static final int ACTION_HOVER_EXIT = 10;
    
	public static int getActionMasked(MotionEvent event) {
		// Keeps only the low byte, e.g. action 0x0105 gives 5, which is ACTION_POINTER_DOWN.
		return event.getAction() & ACTION_MASK;
	}

	public static int getActionIndex(MotionEvent event) {
		// Takes the second byte and shifts it down, e.g. 0x0105 & 0xff00 = 0x0100, and 0x0100 >> 8
		// gives pointer index 1.
		return (event.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
	}

	/**
	 * Bit distance from the low byte to the pointer-index byte; it must stay consistent with
	 * ACTION_POINTER_INDEX_MASK.
	 */
	public static final int ACTION_POINTER_INDEX_SHIFT = 8;

	public static int getPointerId(MotionEvent event, int pointerIndex) {
		return impl.getPointerId(event, pointerIndex);
	}

	public static int findPointerIndex(MotionEvent event, int pointerId) {
		return impl.findPointerIndex(event, pointerId);
	}

	public static float getX(MotionEvent event, int pointerIndex) {
		return impl.getX(event, pointerIndex);
	}

	public static float getY(MotionEvent event, int pointerIndex) {
		return impl.getY(event,pointerIndex);
	}

	public static int getPointerCount(MotionEvent event) {
		// Goes through impl.getActionMasked, which in each variant yields a pointer count rather
		// than an action code.
		return impl.getActionMasked(event);
	}
}
