package com.torbedor.iReader.core.download;

public interface UploadListener {
	/** state 5: uploaded, object is the reply; 0: failed. */
	void onEvent(int state, Object object);
}
