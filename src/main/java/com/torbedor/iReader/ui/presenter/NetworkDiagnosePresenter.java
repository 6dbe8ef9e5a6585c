/*
 * Runs three checks in sequence on one background thread. The first is a DNS lookup of the api
 * host; then the link host and the cdn host are each looked up and requested. Each step's timing
 * and outcome is posted to the UI thread, which drops the update if the view has detached. The
 * final summary is true only when all three passed. The two fields are volatile because the worker
 * writes them while the UI thread reads them.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;

import java.net.HttpURLConnection;
import java.net.InetAddress;

/**
 * Network diagnosis on a worker thread: resolves the api host (dns), resolves the link test host
 * and requests its page (link), resolves the download host and fetches its test file (cdn); each
 * result goes to the page as it comes in.
 */
public class NetworkDiagnosePresenter extends FragmentPresenter<NetworkDiagnoseFragment> {

    /**
     * Set before the thread starts and never cleared, so it only tells whether a diagnosis was
     * ever begun.
     */
    private volatile boolean mTaskStarted;
    /**
     * Stays 0 until the first lookup finishes. It is written by the worker thread.
     */
    private volatile long mDnsLookupTime;

    public NetworkDiagnosePresenter(NetworkDiagnoseFragment view) {
        super(view);
    }

    public boolean isTaskStarted() {
        return mTaskStarted;
    }

    public long getDnsLookupTime() {
        return mDnsLookupTime;
    }

    public void startDiagnose() {
        mTaskStarted = true;
        new Thread("NetworkDiagnose") {
            @Override
            public void run() {
                String apiHost = Uri.parse(URL.URL_BASE_PHP).getHost();
                long start = System.currentTimeMillis();
                final String dnsAddress = lookup(apiHost);
                // A failed lookup still reports its duration, so a slow timeout shows as a long
                // DNS time.
                mDnsLookupTime = System.currentTimeMillis() - start;
                // Copied into a final local so the posted runnable shows this run's value.
                final long dnsTime = mDnsLookupTime;
                post(new Runnable() {
                    public void run() {
                        if (dnsAddress != null) {
                            mView.showDnsResult(dnsTime, dnsAddress);
                        } else {
                            mView.showDnsAbnormal(dnsTime);
                        }
                    }
                });
                // The link check runs before the cdn check. Both run even when the api lookup
                // failed, because each resolves its own host.
                final boolean linkOk = check(URL.URL_DIAGNOSE_LINK_BASE, URL.URL_DIAGNOSE_LINK, false);
                final boolean cdnOk = check(URL.URL_DIGNOSE_CDN_BASE, URL.URL_DIAGNOSE_CDN, true);
                post(new Runnable() {
                    public void run() {
                        // Posted after both checks return, so the summary always arrives after
                        // every step's own result.
                        mView.showDiagnoseResult(dnsAddress != null && linkOk && cdnOk);
                    }
                });
            }
        }.start();
    }

    /** Resolves host, then requests url when it resolved; true when the reply is a success. */
    private boolean check(String host, String url, final boolean cdn) {
        long start = System.currentTimeMillis();
        final String address = lookup(host);
        final long lookupTime = System.currentTimeMillis() - start;
        post(new Runnable() {
            public void run() {
                if (cdn) {
                    mView.showCdnCheckResult(lookupTime, address, address != null);
                } else {
                    mView.showLinkCheckResult(lookupTime, address, address != null);
                }
            }
        });
        // An unresolved host skips the request. In that case no response result is posted for this
        // step.
        if (address == null) {
            return false;
        }
        start = System.currentTimeMillis();
        boolean valid = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new java.net.URL(url).openConnection();
            // Both timeouts are 10 s, so a dead host ends the request after roughly 20 s at most.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status below 400 passes. For example, 200 or 304 pass, while 404 and 500 fail.
            // Any exception, including a timeout, fails.
            valid = connection.getResponseCode() < 400;
        } catch (Exception e) {
            valid = false;
        } finally {
            // Disconnecting in finally releases the connection whether the request succeeded or
            // failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Measured from just before opening the connection, so a timeout shows up as a long
        // response time.
        final long responseTime = System.currentTimeMillis() - start;
        final boolean responseValid = valid;
        post(new Runnable() {
            public void run() {
                if (cdn) {
                    // The second argument is always true here, because this point is only reached
                    // when the host resolved.
                    mView.showCdnResult(responseTime, true, responseValid);
                } else {
                    mView.showLinkResult(responseTime, true, responseValid);
                }
            }
        });
        return valid;
    }

    private static String lookup(String host) {
        try {
            // Any failure, an unknown host included, becomes null, which callers count as a failed
            // lookup.
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    private void post(final Runnable task) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates for a detached view are dropped, so the worker can keep running after
                // the page closes.
                if (isViewAttached()) {
                    task.run();
                }
            }
        });
    }

    /** The error page's button opens the system's network settings. */
    public void handleNetError() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // The settings intent gets NEW_TASK. If no settings screen can be opened, a toast is shown
        // instead of a crash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mView.startActivity(intent);
        } catch (Exception e) {
            APP.showToast("无法打开网络设置");
        }
    }

    /** Saves the whole result list as a picture. */
    public void saveScreenshot(View scrollView) {
        // A scroll container's first child holds the full content, so capturing it includes the
        // off-screen part. Any other view is captured as it is.
        View content = scrollView instanceof ViewGroup && ((ViewGroup) scrollView).getChildCount() > 0
                ? ((ViewGroup) scrollView).getChildAt(0) : scrollView;
        // The timestamp in the file name keeps each screenshot from overwriting the previous one.
        String path = PATH.getImageSaveDir() + "network_diagnose_" + System.currentTimeMillis() + ".png";
        APP.showToast(BitmapUtil.saveBitmap(BitmapUtil.captureView(content), path) ? "截图已保存：" + path : "截图保存失败");
    }
}
