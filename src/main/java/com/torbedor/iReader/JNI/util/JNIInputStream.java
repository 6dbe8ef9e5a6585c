/*
 * Adapts a native stream handle to java.io.InputStream. Each operation passes the stored handle to
 * a matching native method, and a native read count of 0 is reported as end of stream (-1). The
 * handle is set by the constructor, and finalize releases it, which is separate from close.
 */
package com.torbedor.iReader.JNI.util;

import java.io.IOException;
import java.io.InputStream;

public class JNIInputStream extends InputStream
{
	private long   mHandle;
	/**
	 * One-byte scratch buffer reused by every read() call on this instance.
	 */
	private byte[] mChar = new byte[1];

	public JNIInputStream(long handle)
	{
		mHandle = handle;
	}

	@Override
	public int read() throws IOException
	{
		// Masking with 0xFF makes a byte value of -1 come back as 255, so it is not mistaken for
		// end of stream.
		return read(mHandle, mChar, 0, 1) == 0 ? -1 : mChar[0] & 0xFF;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int count = read(mHandle, buffer, offset, length);
		// Only a native result of 0 becomes -1. Any other value, including a negative one, is
		// passed through unchanged.
		return count == 0 ? -1 : count;
	}

	@Override
	public long skip(long byteCount) throws IOException
	{
		return skip(mHandle, byteCount);
	}

	@Override
	public int available() throws IOException
	{
		return available(mHandle);
	}

	@Override
	public void close() throws IOException
	{
		close(mHandle);
	}

	@Override
	public void mark(int readlimit)
	{
		mark(mHandle, readlimit);
	}

	@Override
	public boolean markSupported()
	{
		// Returns true unconditionally, because mark and reset are both forwarded to the native
		// handle.
		return true;
	}

	@Override
	public synchronized void reset() throws IOException
	{
		reset(mHandle);
	}
	
	@Override
	protected void finalize() throws Throwable {
	    super.finalize();
	    releaseHandle(mHandle);
	}

	private static native boolean open(long native_handle, String path);

	private static native long createHandle();
	
	private static native void releaseHandle(long native_handle);

	private native int read(long native_handle, byte[] buffer, int offset, int length);

	private native void mark(long native_handle, int readlimit);

	private native void reset(long native_handle);

	private native long skip(long native_handle, long byteCount);

	private native int available(long native_handle);

	private native void close(long native_handle);

}
