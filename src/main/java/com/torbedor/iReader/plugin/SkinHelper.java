package com.torbedor.iReader.plugin;

/**
 * Holder of the skin plugin's state; skins are applied through VolleyLoader and the theme classes.
 */
public class SkinHelper {
}
