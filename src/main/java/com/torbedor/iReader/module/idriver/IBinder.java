/*
 * Module call channel: a Bundle request, or an int action with an argument object, each with a
 * Callback.
 */
package com.torbedor.iReader.module.idriver;

import android.os.Bundle;

public interface IBinder {
	Bundle transact(Bundle bn, Callback callback);

	Object transactObject(int action, Object args, Callback callback);
}
