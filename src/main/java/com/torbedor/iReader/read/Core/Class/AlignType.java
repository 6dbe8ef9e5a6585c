/*
 * Lists the horizontal alignment choices and lets one alignment override another. The later value
 * wins unless it is none, and each of the three predicates tests for one constant.
 */
package com.torbedor.iReader.read.Core.Class;

import com.android.internal.util.Predicate;

public enum AlignType {
	none,
	left,
	right,
	center;

	AlignType() {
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
	 * Returns the argument unless it is none: left.OR(none) stays left, while left.OR(center)
	 * gives center.
	 */
	public AlignType OR(AlignType align) {
		if (align == none)
			return this;
		return align;
	}

	public boolean isLeft() {
		return this == left;
	}

	public boolean isRight() {
		return this == right;
	}

	public boolean isCenter() {
		return this == center;
	}
}
