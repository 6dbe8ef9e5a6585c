/*
 * Parses a plugin's JSON manifest into public fields and prints them back, one per line.
 */
package com.torbedor.iReader.hotfix;

import org.json.JSONObject;

/**
 * The plugin.meta of an installed plugin: {"id":..,"version":..,"package":..,"name":..,"main":..}.
 */
public class Plug_Manifest {
	public String id;
	public String name;
	public String packageName;
	public String mainClass;
	public double version;

	/**
	 * Returns null only when parsing throws, as for text that is not a JSON object; missing string
	 * keys become empty strings, and a missing or non-numeric version becomes 0.
	 */
	public static Plug_Manifest parse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			Plug_Manifest manifest = new Plug_Manifest();
			manifest.id = jo.optString("id");
			manifest.name = jo.optString("name");
			manifest.packageName = jo.optString("package");
			manifest.mainClass = jo.optString("main");
			manifest.version = jo.optDouble("version", 0);
			return manifest;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "id: " + id + "\nname: " + name + "\nversion: " + version + "\npackage: " + packageName + "\nmain: " + mainClass;
	}
}
