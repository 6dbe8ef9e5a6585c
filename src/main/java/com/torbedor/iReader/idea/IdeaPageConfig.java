package com.torbedor.iReader.idea;

/** Paging of idea lists: the first load, each further load and the most kept. */
public class IdeaPageConfig {
    public static int firstLoadCount = 1;
    public static int loadCount = 1;
    public static int maxCount = 4;
}
