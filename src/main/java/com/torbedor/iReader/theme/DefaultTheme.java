/*
 * The concrete skin; all of its behaviour, including the skin PNG lookup, comes from AbsTheme.
 */
package com.torbedor.iReader.theme;

import android.content.Context;

public class DefaultTheme extends AbsTheme {
    public DefaultTheme(String skinName, Context context) {
        super(skinName, context);
    }
}
