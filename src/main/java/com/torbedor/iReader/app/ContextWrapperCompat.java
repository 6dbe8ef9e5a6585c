/*
 * Wraps a Context so getResources returns the application's Resources while getClassLoader returns
 * the wrapped context's own class loader; both are captured once in the constructor. Static
 * helpers forward application create and attach events to APP, and replaceFieldValue sets a named
 * field by reflection.
 */
package com.torbedor.iReader.app;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * 使用应用的Resources和基础Context的ClassLoader
 */
public class ContextWrapperCompat extends ContextWrapper {
    public Resources resources = null;
    public ClassLoader classLoader = null;

    public ContextWrapperCompat(Context base) {
        super(base);
        resources = base.getApplicationContext().getResources();
        classLoader = base.getClassLoader();
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public static void notifyApplicationCreated(Application aApplication) {
        APP.onApplicationCreated(aApplication);
    }

    public static void notifyApplicationAttachBaseContext(Application aApplication) {
        APP.onApplicationAttachBaseContext(aApplication);
    }

    /**
     * Walks from the object's class up through every superclass and sets the field in each class
     * that declares that name, so a field shadowed in subclass and superclass is set in both. Null
     * obj, empty name and classes without the field are skipped silently.
     */
    public static void replaceFieldValue(Object obj, String name, Object value) {
        if (obj == null || TextUtils.isEmpty(name))
            return;
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field f = cls.getDeclaredField(name);
                if (f != null) {
                    f.setAccessible(true);
                    f.set(obj, value);
                }
            } catch (Throwable e) {
            }
        }
    }
}
