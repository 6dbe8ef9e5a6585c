// Stand-in for the hidden framework interface com.android.internal.util.Predicate, which
// android-all 15 lacks; the app names it only in its `if (Boolean.FALSE)` blocks.
package com.android.internal.util;

public interface Predicate<T>
{
	boolean apply(T t);
}
