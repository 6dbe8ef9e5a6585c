package com.torbedor.iReader.guide;

/**
 * Order of the shelf's guides; GuideHelper shows them.
 */
public class GuideManager {
}
