// Stand-in for the native typesetting engine's font registry: typefaces by the family name that
// FontManager lists (read from the file), else by file name.
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;

import com.torbedor.iReader.read.Font.FontReader;

import java.io.File;
import java.util.HashMap;

public class TypefaceManager {

	private static TypefaceManager sInstance;
	private final HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

	public static synchronized TypefaceManager getInstance() {
		if (sInstance == null) sInstance = new TypefaceManager();
		return sInstance;
	}

	public synchronized void refreshFonts(File dir) {
		mFonts.clear();
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc")) {
				try {
					Typeface face = Typeface.createFromFile(f);
					String family = new FontReader().parseFontName(f.getPath());
					mFonts.put(family != null ? family : f.getName().replaceFirst("\\.[^.]*$", ""), face);
				} catch (Exception e) {
					// an unreadable font file is left out
				}
			}
		}
	}

	public synchronized Typeface getTypeface(String name) {
		return name == null ? null : mFonts.get(name);
	}

	/** The stand-in reports no unsupported fonts, so there are no names to fix. */
	public void fixZYFontName(String[] names) {
	}
}
