// Stand-in for the native library loader: holds the app signature the natives read.
package com.torbedor.iReader.JNI;

import android.content.pm.Signature;

public class Jni {
	public static Signature ac;
}
