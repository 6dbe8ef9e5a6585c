/*
 * Puts two files in the server's folder and lets app start download them into the web cache. It
 * then checks that the cached script is served, that a repeat request with an unchanged list
 * rewrites nothing, and that a changed script is downloaded again and served with its new text.
 */
package com.torbedor.iReader;

import android.webkit.WebResourceResponse;

import com.torbedor.iReader.online.WebViewCacheManager;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The web pages' cache: at start the app fetches the server's appCache.json and its files, and
 * serves them to the web views; an unchanged list (same ETag) is not fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

    private static final String SCRIPT_URL = "https://free.bookapp.example/ft/static/app.js";

    @Test
    public void listedFilesAreCachedAndServed() throws Exception {
        // The server maps a URL's path to a file in this folder, leaving the host out, so this
        // file answers SCRIPT_URL's path /ft/static/app.js.
        final File script = new File(ApiServer.start().files(), "ft/static/app.js");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "var ready = true;".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(script.getParentFile(), "page.css").toPath(), "body { color: #333; }".getBytes(StandardCharsets.UTF_8));

        MainScreen.start();
        // The test expects the cache to name a file by its path with the slashes turned into
        // underscores, hence ft_static_app.js.
        final File cached = new File(WebViewCacheManager.getCachePath("ft_static_app.js"));
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cached.isFile() && new File(WebViewCacheManager.getCachePath("ft_static_page.css")).isFile();
            }
        });
        assertEquals("var ready = true;", read(WebViewCacheManager.getCachedResource(SCRIPT_URL)));

        // The list has not changed: the server answers 304 and nothing is fetched.
        cached.delete();
        new WebViewCacheManager().requestCacheList();
        // Nothing can be polled for when the expected outcome is a file staying absent, so the
        // test waits a fixed second and then drains the main looper before checking.
        Thread.sleep(1000);
        MainScreen.idle(100);
        assertFalse(cached.exists());

        Files.write(script.toPath(), "var ready = false;".getBytes(StandardCharsets.UTF_8));
        // The timestamp is pushed two seconds ahead so that the list counts as changed, rather
        // than being answered with 304 as before.
        script.setLastModified(System.currentTimeMillis() + 2000);
        new WebViewCacheManager().requestCacheList();
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cached.isFile();
            }
        });
        assertEquals("var ready = false;", read(WebViewCacheManager.getCachedResource(SCRIPT_URL)));
    }

    private static String read(WebResourceResponse response) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream would throw NoSuchElementException.
        Scanner scanner = new Scanner(response.getData(), "UTF-8").useDelimiter("\\A");
        String text = scanner.next();
        scanner.close();
        return text;
    }
}
