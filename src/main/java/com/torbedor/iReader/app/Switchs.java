/*
 * Holds a fixed set of feature switches and values in one private static Bundle, filled once by
 * the static block. The static getters read them by key, and no method in the class writes to the
 * Bundle after initialization.
 */
package com.torbedor.iReader.app;

import android.os.Bundle;

import com.android.internal.util.Predicate;

import java.io.Serializable;

public class Switchs {
    private static Bundle switchValues = new Bundle();

    static {
        switchValues.putBoolean("enable_my_e_book", true);
        switchValues.putInt("api_version", 750);
    }

    public Switchs() {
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

    public static boolean getBoolean(String key) {
        // Uses Bundle's defaults for keys that were never put: getBoolean gives false, getInt
        // gives 0, and the others give null. An unknown key therefore reads as off instead of
        // failing.
        return switchValues.getBoolean(key);
    }

    public static String getString(String key) {
        return switchValues.getString(key);
    }

    public static int getInt(String key) {
        return switchValues.getInt(key);
    }

    public static Serializable getSerializable(String key) {
        return switchValues.getSerializable(key);
    }
}
