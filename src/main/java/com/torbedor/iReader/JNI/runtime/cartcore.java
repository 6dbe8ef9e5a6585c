/*
 * Wraps one native cart session, whose handle comes from Init, for an EPUB at a given path. Open,
 * header, token, page-decode and image calls are forwarded to the native methods inherited from
 * JNICartCore. Most handle-based calls lock the cartcore class object, so native work is
 * serialised across all instances; setToken and decodeHeader take no lock. After closeCart zeroes
 * the handle, later calls pass 0 to native code.
 */
package com.torbedor.iReader.JNI.runtime;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.JNICartCore;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

public class cartcore extends JNICartCore {

	private String mEpubPath;         //Epub所在的路径
	private long mPtr;                //C++的动态库指针
	private boolean isTokenStatus;    //当前Token的状态
	
	public cartcore(String filepath)
	{
		mPtr = Init();
		mEpubPath = filepath;
		isTokenStatus = false;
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
	 * Checks only the path given to the constructor. openBook(String) opens another path but does
	 * not change this one.
	 */
	public boolean havaEpub()
	{
		 return FILE.isExist(mEpubPath);
	}
	public void setTokenStatus(boolean status)
	{
		isTokenStatus = status;
	}
	
	public boolean isTokenStatus()
	{
		return isTokenStatus;
	}
	
	public void closeCart()
	{
		synchronized(cartcore.class){	
			// Zeroing the handle inside the same lock stops another locked call from using the
			// released handle in between.
			Close(mPtr);
			mPtr = 0;
		}
	}

	/**
	 * Unlike the static getEpubHeader, this call does not take the class lock.
	 */
	public static String decodeHeader(String epubPath) {
		try{
			return DecodeHeader(epubPath);
		}finally{}
	}

	public String getEpubHeader() {
		synchronized(cartcore.class){	
			try{
				return GetHeader(mPtr);
			}finally{}		
		}
	}
	
	public static String getEpubHeader(String epubPath) {
        synchronized(cartcore.class){
            try {
                return GetEpubHeader(epubPath);
            }finally{}
        }
    }
	
	public void setToken(String token) {
		SetToken(mPtr, token);
	}

	public int openBook(String epubPath) {
		synchronized(cartcore.class){	
			return Open(mPtr, epubPath);
		}
	}
	
    public int openBook() {
        synchronized(cartcore.class){
            return Open(mPtr, mEpubPath);
        }
    }
    
    public int decodeOnlinePage(int pageIndex, int viewState, byte[] chapterdata) {
		int res=-1;
		try {
			synchronized(cartcore.class){
				// A null chapterdata throws on .length inside the try. That exception is caught
				// like a native failure, so res stays -1.
				res=DecodeData(mPtr, pageIndex, viewState, chapterdata, chapterdata.length);
			}
		} catch (Exception e2) {
			LOG.E("cartcore", "decodeOnlinePage()-->decode fail");
		}
		return res;
	}

	public int getImageData(int pageIndex, int viewState, byte[] chapterdata) {
		// A null or empty buffer returns 0 and never reaches native code.
		if (chapterdata == null || chapterdata.length==0)
			return 0;
		synchronized(cartcore.class){	
			try{
				return GetImageData(mPtr, pageIndex, chapterdata, chapterdata.length);
			}finally{}
		}
	}
	
	/**
	 * 判断缓冲的图片是否为webp
	 */
	private static final boolean isWebp(byte[] data)
	{
		// Checks for the RIFF tag in bytes 0-3 and the WEBP tag in bytes 8-11, skipping the size
		// field in bytes 4-7. The buffer must be longer than 12 bytes, so a 12-byte buffer returns
		// false.
		if (data != null)
		{
			int dataLength = data.length;
			if (dataLength > 12)
			{
				int w1 = data[0],w2 = data[1],w3 = data[2],w4 = data[3];
				int w5 = data[8],w6 = data[9],w7 = data[10],w8 = data[11];
				if (w1 == 'R' && w2 == 'I' && w3 == 'F' && w4 == 'F' &&
					w5 == 'W' && w6 == 'E' && w7 == 'B' && w8 == 'P')
				return true;
			}
		}
		return false;
	}
}
