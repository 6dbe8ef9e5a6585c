/*
 * Keeps one shared instance holding the reading, general and user-theme settings, plus fixed lists
 * of themes, styles and layouts. Settings are stored by reflection: each public, non-static,
 * non-final, non-transient field of type boolean, int, float or String becomes one entry in a
 * preferences file named after its class. Values are read lazily the first time any settings
 * getter is called. The same fields can be written to a zip of properties files for backup and
 * read back from an unzipped folder.
 */
package com.torbedor.iReader.read.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.torbedor.iReader.app.APP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds the reading, general and custom-theme settings. Each is kept in its own preferences file
 * named after its class, one entry per public field.
 */
public class ConfigMgr {

    /**
     * Created on first use under the class lock.
     */
    private static ConfigMgr sInstance;

    /** Set while a book opens from the backup database. */
    public boolean mBakDBBookOpening;

    /**
     * Preference files and backup entries are named by each class's simple name, so renaming one
     * of these classes leaves its stored values behind.
     */
    private final Config_Read mRead = new Config_Read();
    private final Config_General mGeneral = new Config_General();
    private final UserConfigStore mUserStore = new UserConfigStore();
    /**
     * Insertion-ordered, so the themes list in the order they are added below.
     */
    private final LinkedHashMap<String, ThemeSummary> mThemes = new LinkedHashMap<String, ThemeSummary>();
    private final LinkedHashMap<String, ThemeSummary> mStyles = new LinkedHashMap<String, ThemeSummary>();
    private final LinkedHashMap<String, ThemeSummary> mLayouts = new LinkedHashMap<String, ThemeSummary>();
    private boolean mLoaded;

    private ConfigMgr() {
        addTheme("theme_bg_baise", Color.WHITE, 0xFF333333);
        addTheme("theme_bg_yangpi", 0xFFF5EBD7, 0xFF4A3B2A);
        addTheme("theme_bg_huyan", 0xFFCCE8CF, 0xFF2C3A2D);
        addTheme("theme_bg_yejian", 0xFF1E1E1E, 0xFF707070);
        addTheme("theme_user", Color.WHITE, Color.BLACK);
        // Styles and layouts are named style_1..style_3 and layout_1..layout_3, with zero colours.
        for (int i = 1; i <= 3; i++) {
            mStyles.put("style_" + i, new ThemeSummary("style_" + i, 0, 0));
            mLayouts.put("layout_" + i, new ThemeSummary("layout_" + i, 0, 0));
        }
    }

    private void addTheme(String name, int bgColor, int fontColor) {
        mThemes.put(name, new ThemeSummary(name, bgColor, fontColor));
    }

    public static synchronized ConfigMgr getInstance() {
        if (sInstance == null) sInstance = new ConfigMgr();
        return sInstance;
    }

    public synchronized void load() {
        if (mLoaded) return;
        // Set before reading, so later getter calls skip the preference reads even if a value
        // fails to apply.
        mLoaded = true;
        for (Object config : new Object[]{mRead, mGeneral, mUserStore}) {
            Map<String, ?> values = prefs(config).getAll();
            for (Field f : fields(config)) {
                // A key that was never stored gives null, and the field keeps its initial value.
                Object v = values.get(f.getName());
                try {
                    if (v != null) f.set(config, v);
                } catch (Exception e) {
                    // a value of an older type keeps the default
                }
            }
        }
    }

    public synchronized void save() {
        for (Object config : new Object[]{mRead, mGeneral, mUserStore}) {
            SharedPreferences.Editor editor = prefs(config).edit();
            for (Field f : fields(config)) {
                try {
                    Object v = f.get(config);
                    // A null String is passed to putString, which removes that key, so the field
                    // reads back as its default.
                    if (v instanceof Boolean) editor.putBoolean(f.getName(), (Boolean) v);
                    else if (v instanceof Integer) editor.putInt(f.getName(), (Integer) v);
                    else if (v instanceof Float) editor.putFloat(f.getName(), (Float) v);
                    else if (v instanceof String || v == null) editor.putString(f.getName(), (String) v);
                } catch (IllegalAccessException e) {
                    // public fields only
                }
            }
            // One asynchronous write per settings group.
            editor.apply();
        }
    }

    private static SharedPreferences prefs(Object config) {
        return APP.getAppContext().getSharedPreferences(config.getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    private static java.util.ArrayList<Field> fields(Object config) {
        java.util.ArrayList<Field> list = new java.util.ArrayList<Field>();
        // Public fields only, including inherited ones.
        for (Field f : config.getClass().getFields()) {
            int mod = f.getModifiers();
            Class<?> t = f.getType();
            // Only these four types are saved, loaded, backed up or restored; fields of any other
            // type stay in memory only.
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !Modifier.isFinal(mod)
                    && (t == boolean.class || t == int.class || t == float.class || t == String.class)) {
                list.add(f);
            }
        }
        return list;
    }

    public Config_Read getReadConfig() {
        load();
        return mRead;
    }

    public Config_General getGeneralConfig() {
        load();
        return mGeneral;
    }

    public UserConfigStore getConfig_UserStore() {
        load();
        return mUserStore;
    }

    public LinkedHashMap<String, ThemeSummary> getThemes() {
        return mThemes;
    }

    public LinkedHashMap<String, ThemeSummary> getStyles() {
        return mStyles;
    }

    public LinkedHashMap<String, ThemeSummary> getLayouts() {
        return mLayouts;
    }

    /**
     * Takes the settings a restore unzipped into dir (the entries saveToZipFile writes), keeps them
     * and removes the files.
     */
    public synchronized void restoreFromDir(String dir) {
        // Loading first means the restored values replace the stored ones, and no later lazy load
        // can overwrite them.
        load();
        for (Object config : new Object[]{mRead, mGeneral, mUserStore}) {
            File file = new File(dir, config.getClass().getSimpleName() + ".properties");
            Properties props = new Properties();
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                // A missing or unreadable file leaves that group unchanged and is not deleted.
                continue;
            }
            for (Field f : fields(config)) {
                String v = props.getProperty(f.getName());
                try {
                    if (v == null) continue;
                    // parseBoolean gives false for any text but "true"; a bad number throws and is
                    // caught below.
                    if (f.getType() == boolean.class) f.setBoolean(config, Boolean.parseBoolean(v));
                    else if (f.getType() == int.class) f.setInt(config, Integer.parseInt(v));
                    else if (f.getType() == float.class) f.setFloat(config, Float.parseFloat(v));
                    else f.set(config, v);
                } catch (Exception e) {
                    // a value of another type keeps the current one
                }
            }
            // The file is deleted only after its values are read.
            file.delete();
        }
        // Writes the restored values to the preferences files.
        save();
    }

    /** Writes every setting into a zip, one "Class.properties" entry per settings group. */
    public synchronized boolean saveToZipFile(String path) {
        // Brings the preferences files up to date as well; the zip itself is written from the
        // fields.
        save();
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new FileOutputStream(path));
            for (Object config : new Object[]{mRead, mGeneral, mUserStore}) {
                zip.putNextEntry(new ZipEntry(config.getClass().getSimpleName() + ".properties"));
                Properties props = new Properties();
                for (Field f : fields(config)) {
                    // Null strings are left out, so restoring this backup leaves those fields as
                    // they are.
                    if (f.get(config) != null) props.setProperty(f.getName(), String.valueOf(f.get(config)));
                }
                // Properties.store leaves the stream open, so the next entry can follow in the
                // same zip.
                props.store(zip, null);
                zip.closeEntry();
            }
            zip.close();
            return true;
        } catch (Exception e) {
            // Any write or reflection failure gives false; whatever was written to path so far
            // stays there.
            return false;
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (Exception e) {
                // nothing more to write
            }
        }
    }
}
