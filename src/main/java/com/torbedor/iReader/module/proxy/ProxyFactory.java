/*
 * Each proxy class gets one lazily created instance, cached in a static map for the life of the
 * process. A class-wide lock guarantees that concurrent first calls share a single instance.
 */
package com.torbedor.iReader.module.proxy;

import java.util.HashMap;

/**
 * Hands out one proxy per proxy class.
 */
public class ProxyFactory {

	private static final HashMap<Class, Object> sProxies = new HashMap<Class, Object>();

	public static synchronized <T> T createProxy(Class<T> cls) {
		Object proxy = sProxies.get(cls);
		if (proxy == null) {
			try {
				// This needs an accessible no-argument constructor; any reflection failure becomes
				// an IllegalArgumentException and nothing is cached.
				proxy = cls.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			sProxies.put(cls, proxy);
		}
		return cls.cast(proxy);
	}
}
