/*
 * Module contract: attach, dettach, an IBinder, a dependency name list, and entry name lookup by
 * class name.
 */
package com.torbedor.iReader.module.idriver;

import java.util.ArrayList;

public interface IModule {
	void attach();

	void dettach();

	IBinder getBinder();

	ArrayList<String> dependency();

	String getEnterName(String className);
}
