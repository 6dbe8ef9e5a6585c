package com.torbedor.iReader.idea;

/** How many idea pages a load may fetch. */
public class IdeaLimits {
    public static int loadLimit = 1;
    public static int pageLimit = 1;
}
