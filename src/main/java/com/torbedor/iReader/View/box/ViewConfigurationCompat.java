/*
 * Returns a touch-slop distance from a ViewConfiguration through one statically chosen impl. The
 * public getPagingTouchSlop calls impl.getTouchSlop. The chosen Honeycomb impl answers with the
 * paging slop through PagingSlopeCompatImplApi14, so callers get getScaledPagingTouchSlop even
 * though the interface method is named getTouchSlop. The base impl would return the ordinary
 * scaled touch slop instead.
 */
package com.torbedor.iReader.View.box;

import android.view.ViewConfiguration;

import com.android.internal.util.Predicate;

public class ViewConfigurationCompat {
	static interface ViewConfigurationImpl {
		public int getTouchSlop(ViewConfiguration config);
	}
	
	static class ViewConfigurationCompatImplBase implements ViewConfigurationImpl {
		ViewConfigurationCompatImplBase() {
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

		public int getTouchSlop(ViewConfiguration config) {
			// Plain scaled touch slop, not the paging value the Honeycomb variant returns.
			return config.getScaledTouchSlop();
		}
	}
	/**
	 * Holds only a static helper, so no instance is needed to read the paging slop.
	 */
	static class PagingSlopeCompatImplApi14 {
		PagingSlopeCompatImplApi14() {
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

		public static int getPagingTouchSlop(ViewConfiguration config) {
			// ViewConfiguration already scales this for screen density, so the result is in
			// pixels.
			return config.getScaledPagingTouchSlop();
		}
	}
	
	static class ViewConfigurationCompatImplHoneycomb implements
			ViewConfigurationImpl {
		ViewConfigurationCompatImplHoneycomb() {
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

		public int getTouchSlop(ViewConfiguration config) {
			// Redirects the generic touch-slop request to the paging slop, which is what makes
			// getPagingTouchSlop below return the paging value.
			return PagingSlopeCompatImplApi14
					.getPagingTouchSlop(config);
		}
	}
	
	/**
	 * Fixed at class load; every call to getPagingTouchSlop goes through this one instance.
	 */
	static final ViewConfigurationImpl impl = new ViewConfigurationCompatImplHoneycomb();

	public ViewConfigurationCompat() {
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
	
	public static int getPagingTouchSlop(ViewConfiguration config) {
		return impl.getTouchSlop(config);
	}
}
