package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

/**
 * Reports a start of the app to the statistics server; the answer is not used.
 */
public class LaunchReporter {

    public static void report(String url) {
        new HttpChannel().getUrlString(URL.appendURLParam(url));
    }
}
