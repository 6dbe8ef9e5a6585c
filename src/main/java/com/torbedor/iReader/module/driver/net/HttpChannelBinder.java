/*
 * Starts network requests for callers and lets them cancel the requests later. Each request method
 * builds a new HttpChannel, or a PostChannel for onPost, and attaches an adapter around the
 * caller's IHttpListener. It starts the request, stores the channel in the shared map under its
 * hashCode and returns that hashCode as the cancel key. The adapters pass event codes through
 * unchanged. For codes 4, 7 and 11 they copy the library payload into DATA_ON_RECV, DATA_ON_FILE
 * or DATA_ON_ERR_STATUS beans; any other payload is forwarded as is. Entries leave the map only
 * through cancelHttpChannel.
 */
package com.torbedor.iReader.module.driver.net;

import android.os.Bundle;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.account.AccountRequestHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.net.IHttpListener;
import com.torbedor.iReader.module.idriver.net.INetBinder;
import com.torbedor.iReader.module.idriver.net.bean.DATA_ON_ERR_STATUS;
import com.torbedor.iReader.module.idriver.net.bean.DATA_ON_FILE;
import com.torbedor.iReader.module.idriver.net.bean.DATA_ON_RECV;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ErrStatus;
import com.torbedor.net.FileInfo;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.PostChannel;
import com.torbedor.net.RecvProgress;
import com.torbedor.net.ResponseListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@VersionCode(761)
public class HttpChannelBinder implements INetBinder {

    /**
     * Maps each cancel key to its channel through a weak reference, so the map does not keep a
     * channel alive; put replaces any earlier entry that has the same hashCode.
     */
    private ConcurrentHashMap<Integer, WeakReference<AbsHttpChannel>> channels = new ConcurrentHashMap<>();

    public HttpChannelBinder() {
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

    /**
     * A null data argument selects getUrlString, and any non-null body selects postUrlString;
     * either way the URL first goes through URL.appendURLParam, and the listener is attached
     * before the request is issued.
     */
    @Override
    public int getUrlString(String url, byte[] data, int method, IHttpListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(toHttpEventListener(listener));
        if (data == null) {
            channel.getUrlString(URL.appendURLParam(url), method, 0);
        } else {
            channel.postUrlString(URL.appendURLParam(url), data, method, 0);
        }
        int key = channel.hashCode();
        channels.put(key, new WeakReference(channel));
        return key;
    }

    /**
     * Unlike the other getUrl methods, this passes url to getUrlStringByMap without
     * URL.appendURLParam.
     */
    @Override
    public int getUrlString(String url, Map prams, IHttpListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(toHttpEventListener(listener));
        channel.getUrlStringByMap(url, prams);
        int key = channel.hashCode();
        channels.put(key, new WeakReference(channel));
        return key;
    }

    /**
     * Same start-register-return pattern, with the body passed to getUrlByteArray.
     */
    @Override
    public int getUrlByteArray(String url, byte[] data, IHttpListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(toHttpEventListener(listener));
        channel.getUrlByteArray(URL.appendURLParam(url), data);
        int key = channel.hashCode();
        channels.put(key, new WeakReference(channel));
        return key;
    }

    /**
     * Same pattern, handing the target path to getUrlFile.
     */
    @Override
    public int getUrlFile(String url, String path, IHttpListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(toHttpEventListener(listener));
        channel.getUrlFile(URL.appendURLParam(url), path);
        int key = channel.hashCode();
        channels.put(key, new WeakReference(channel));
        return key;
    }

    /**
     * The adapter goes into the PostChannel constructor instead of a setter, and url is used
     * without URL.appendURLParam.
     */
    @Override
    public int onPost(String url, Map<String, String> params, IHttpListener listener) {
        PostChannel channel = new PostChannel(toEventListener(listener));
        channel.postParams(url, params);
        int key = channel.hashCode();
        channels.put(key, new WeakReference(channel));
        return key;
    }

    /**
     * Removing before cancelling means a second call with the same key finds nothing; an unknown
     * key or an already collected channel is silently ignored.
     */
    @Override
    public void cancelHttpChannel(int key) {
        WeakReference<AbsHttpChannel> httpChannel = channels.remove(key);
        if (httpChannel != null && httpChannel.get() != null) {
            httpChannel.get().cancel();
        }
    }

    /**
     * Returns null for a null listener, so the channel is given no listener at all.
     */
    private HttpEventListener toHttpEventListener(final IHttpListener listener) {
        return listener != null ? new HttpEventListener() {
            {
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

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                Object result = msg;
                switch (what) {
                case 4:
                    result = toRecvData(msg);
                    break;
                case 7:
                    result = toFileData(msg);
                    break;
                case 11:
                    result = toErrStatusData(msg);
                    break;
                }
                listener.onHttpEvent(what, result);
            }
        } : null;
    }

    /**
     * Same code-to-bean mapping for the ResponseListener that PostChannel takes, whose callback
     * carries no channel.
     */
    private ResponseListener toEventListener(final IHttpListener listener) {
        return listener != null ? new ResponseListener() {
            {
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

            @Override
            public void onHttpEvent(int eventType, Object parameter) {
                Object result = parameter;
                switch (eventType) {
                case 4:
                    result = toRecvData(parameter);
                    break;
                case 7:
                    result = toFileData(parameter);
                    break;
                case 11:
                    result = toErrStatusData(parameter);
                    break;
                }
                listener.onHttpEvent(eventType, result);
            }
        } : null;
    }

    /**
     * A parameter of another type throws ClassCastException, and null throws NullPointerException
     * at the field read.
     */
    private DATA_ON_RECV toRecvData(Object parameter) {
        DATA_ON_RECV result = new DATA_ON_RECV();
        result.contentLength = ((RecvProgress) parameter).contentLength;
        result.recvLength = ((RecvProgress) parameter).recvLength;
        return result;
    }

    /**
     * Copies all four FileInfo fields, with the same cast rules as toRecvData.
     */
    private DATA_ON_FILE toFileData(Object parameter) {
        DATA_ON_FILE result = new DATA_ON_FILE();
        result.lastModified = ((FileInfo) parameter).lastModified;
        result.filePathName = ((FileInfo) parameter).filePathName;
        result.fileSize = ((FileInfo) parameter).fileSize;
        result.fileWriteLength = ((FileInfo) parameter).fileWriteLength;
        return result;
    }

    /**
     * Copies statusCode and data from an ErrStatus; other types fail the cast.
     */
    private DATA_ON_ERR_STATUS toErrStatusData(Object parameter) {
        DATA_ON_ERR_STATUS result = new DATA_ON_ERR_STATUS();
        result.statusCode = ((ErrStatus) parameter).statusCode;
        result.data = ((ErrStatus) parameter).data;
        return result;
    }

    /**
     * Hands the caller's own map object to AccountRequestHelper.
     */
    @Override
    public void addSignParam(Map<String, String> params) {
        AccountRequestHelper.addSignParam(params);
    }

    @Override
    public String appendURLParamNoSign(String url) {
        return URL.appendURLParamNoSign(url);
    }

    /**
     * Returns the URL.URL_BASE_PHP constant.
     */
    @Override
    public String getPhpBaseUrl() {
        return URL.URL_BASE_PHP;
    }

    /**
     * Returns null for any input and never calls callback.
     */
    @Override
    public Bundle transact(Bundle bn, Callback callback) {
        return null;
    }

    /**
     * Ignores action and args and returns null without calling callback.
     */
    @Override
    public Object transactObject(int action, Object args, Callback callback) {
        return null;
    }
}
