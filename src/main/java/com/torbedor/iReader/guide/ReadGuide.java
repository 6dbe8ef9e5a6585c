package com.torbedor.iReader.guide;

/**
 * Guides of the reading page; GuideHelper shows them.
 */
public class ReadGuide {
}
