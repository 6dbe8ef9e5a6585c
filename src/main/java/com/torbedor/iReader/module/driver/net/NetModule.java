/*
 * Module entry that hands out the network binder. Each getBinder call builds a new
 * HttpChannelBinder, so every binder has its own channel map, and a key from one cannot cancel a
 * request started through another.
 */
package com.torbedor.iReader.module.driver.net;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.module.idriver.IBinder;
import com.torbedor.iReader.module.idriver.IModule;

import java.util.ArrayList;

public class NetModule implements IModule {

	public NetModule() {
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
	 * attach and dettach do nothing, and dependency and getEnterName return null.
	 */
	@Override
	public void attach() {
	}

	@Override
	public void dettach() {
	}

	@Override
	public IBinder getBinder() {
		return newBinder();
	}

	public HttpChannelBinder newBinder() {
		return new HttpChannelBinder();
	}

	@Override
	public ArrayList<String> dependency() {
		return null;
	}

	@Override
	public String getEnterName(String className) {
		return null;
	}

}
