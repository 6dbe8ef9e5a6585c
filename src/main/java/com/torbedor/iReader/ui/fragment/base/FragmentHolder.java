/*
 * Keeps a fragment together with its class name, its arguments and an optional saved-state Bundle,
 * so the fragment can be released and later rebuilt from these. A static map, shared by all
 * holders, maps class names to Class objects. The BaseFragment constructor and cacheClass fill
 * that map, and getFragmentClass and getCachedClass read it. Every access to the map locks on
 * FragmentHolder.class. release runs the held fragment's teardown callbacks and drops it, but
 * keeps the name, arguments and saved state.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;

/**
 * 记录Fragment及其类名、参数和保存的状态;按类名缓存Fragment的Class
 */
public class FragmentHolder {
    /**
     * One map for the whole process; ArrayMap is not synchronized, so every read and write here
     * holds the class lock.
     */
    private static ArrayMap<String, Class> classCache = new ArrayMap<String, Class>();
    String className;
    BaseFragment fragment;
    Bundle arguments;
    Bundle savedState;

    public FragmentHolder() {
        className = null;
        fragment = null;
        arguments = null;
        savedState = null;
    }

    /**
     * Caches the fragment's runtime class under its name and keeps the same arguments Bundle
     * reference that the fragment returns.
     */
    public FragmentHolder(BaseFragment fragment) {
        this.fragment = fragment;
        className = fragment.getClass().getName();
        synchronized (FragmentHolder.class) {
            classCache.put(className, fragment.getClass());
        }
        this.arguments = fragment.getArguments();

    }

    /**
     * The given fragment writes into a fresh Bundle; savedState is replaced only if something was
     * written, so an empty result keeps any earlier state.
     */
    public void saveState(Fragment f) {
        Bundle bundle = new Bundle();
        f.onSaveInstanceState(bundle);
        if (!bundle.isEmpty()) {
            savedState = bundle;
        }
    }

    /**
     * Calls the callbacks directly in destroy-view, destroy, detach order, then drops the
     * reference; a second call finds null and only reassigns null.
     */
    public void release() {
        if (fragment != null) {
            fragment.onDestroyView();
            fragment.onDestroy();
            fragment.onDetach();
        }
        fragment = null;
    }

    /**
     * A holder from the no-argument constructor has a null name, and no null key is ever stored,
     * so this returns null.
     */
    public Class getFragmentClass() {
        synchronized (FragmentHolder.class) {
            return classCache.get(className);
        }
    }

    public static Class getCachedClass(String className) {
        if (className == null) return null;
        synchronized (FragmentHolder.class) {
            return classCache.get(className);
        }
    }

    /**
     * Null names or classes are ignored; a repeated name overwrites the class stored earlier.
     */
    public static void cacheClass(String className, Class clazz) {
        if (className == null || clazz == null) return;
        synchronized (FragmentHolder.class) {
            classCache.put(className, clazz);
        }
    }

    public String getClassName() {
        return className;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * After this, getFragmentClass returns null for existing holders until their class is cached
     * again.
     */
    public static void clearCache() {
        synchronized (FragmentHolder.class) {
            classCache.clear();
        }
    }
}
