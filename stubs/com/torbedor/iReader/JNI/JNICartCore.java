// Stand-in for the native comic engine: it opens no comic, so every call reports failure.
package com.torbedor.iReader.JNI;

public class JNICartCore {

	protected long Init() {
		return 0;
	}

	protected void Close(long ptr) {
	}

	protected static String DecodeHeader(String path) {
		return null;
	}

	protected static String GetEpubHeader(String path) {
		return null;
	}

	protected String GetHeader(long ptr) {
		return null;
	}

	protected void SetToken(long ptr, String token) {
	}

	protected int Open(long ptr, String path) {
		return -1;
	}

	protected int DecodeData(long ptr, int page, int viewState, byte[] data, int length) {
		return -1;
	}

	protected int GetImageData(long ptr, int page, byte[] data, int length) {
		return 0;
	}
}
