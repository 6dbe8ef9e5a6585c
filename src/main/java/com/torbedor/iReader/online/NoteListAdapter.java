/*
 * Captures a web page as an image and then saves it, shares it or both, driven by a JSON request.
 * The constructor copies the request into a CaptureBean. startCapture posts CapturePageRunnable,
 * which reuses a cached image if one exists; otherwise it loads the page into the given WebView
 * and records the bean, type, target path and a cleared timeout marker as view tags. shareCaptured
 * posts CaptureShareRunnable, which reads those tags back, renders the WebView into a bitmap and
 * stores it at the tagged path. It then copies it to the gallery, opens a share dialog, or both,
 * depending on type. The share step therefore relies on startCapture having tagged the view, and
 * the readyTime timeout cancels a late share.
 */
package com.torbedor.iReader.online;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class NoteListAdapter
{
    /**
     * Plain holder for one capture request; ratio is never set by the constructor and stays 0
     * unless copied from another bean.
     */
    private static class CaptureBean
    {
        public String pageUrl;
        public int readyTime;
        public float ratio;
        public int maxSize;
        public int type;
        public String shareType;
        public String pos;
        public String title;
        public String content;
        public String linkUrl;

        public CaptureBean(String pageUrl, int readyTime, int maxSize,
                int type, String shareType, String pos, String title,
                String content, String linkUrl)
        {
            super();
            this.pageUrl = pageUrl;
            this.readyTime = readyTime;
            this.maxSize = maxSize;
            this.type = type;
            this.shareType = shareType;
            this.pos = pos;
            this.title = title;
            this.content = content;
            this.linkUrl = linkUrl;
        }
    }

    private final String imgUrl;
    private final CaptureBean captureBean;
    private WebView webView;

    NoteListAdapter(JSONObject json, WebView webView)
    {
        this.webView = webView;

        // imgUrl is the address of the page to load into the WebView, not of an image; it also
        // determines the cached file path via Util.getCapturedHtmlImagePath.
        imgUrl = json.optString("imgUrl");
        // The opt getters return 0 or an empty string for missing keys, so an absent readyTime
        // gives a zero-second timeout and an absent type means TYPE_SAVE.
        int maxSize = json.optInt("maxSize");
        int type = json.optInt("type");
        int readyTime = json.optInt("readyTime");
        String shareType = json.optString("shareType");
        String pos = json.optString("pos");
        String title = json.optString("title");
        String content = json.optString("content");
        String linkUrl = json.optString("linkUrl");
        json.optJSONObject("attr");

        captureBean = new CaptureBean(imgUrl, readyTime, maxSize, type,
                shareType, pos, title, content, linkUrl);
    }

    /**
     * type selects what happens after capture: 0 saves to the gallery, 1 shares, 2 does both, and
     * 3 only loads the page with no progress dialog or failure toast.
     */
    public static final int TYPE_NONE = -1;
    static final int TYPE_SAVE = 0;
    static final int TYPE_SHARE = 1;
    static final int TYPE_SAVE_AND_SHARE = 2;
    static final int TYPE_LOAD_ONLY = 3;

    public void startCapture()
    {
        if (webView == null || StringUtil.isEmpty(imgUrl))
            return;
        Runnable captureRunnable = new CapturePageRunnable(webView, imgUrl,
                captureBean);
        IreaderApplication.getInstance().getHandler().post(captureRunnable);
    }

    /**
     * CaptureShareRunnable reads the tags CapturePageRunnable left on webView, so this must follow
     * a startCapture that took the load path; otherwise the missing type tag fails its unboxing
     * and the runnable returns.
     */
    public void shareCaptured()
    {
        IreaderApplication.getInstance().getHandler()
                .post(new CaptureShareRunnable(webView, captureBean));
    }

    public static class CapturePageRunnable implements Runnable
    {

        private WebView webView;
        private String pageUrl;
        private CaptureBean captureBean;

        CapturePageRunnable(WebView webView,
                String imgUrl, CaptureBean captureBean)
        {
            this.webView = webView;
            this.pageUrl = imgUrl;
            this.captureBean = captureBean;
        }

        @Override
        public void run()
        {
            if (webView == null)
                return;
            // Removing the clients before loading keeps callbacks from any earlier client from
            // firing for this load.
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            // The local file name derives from the page address, so a page whose image already
            // exists there is not loaded again.
            final String localPath = Util.getCapturedHtmlImagePath(pageUrl);
            if (!FILE.isExist(localPath))
            {
                // -1 表示无网络
                boolean hasNet = false;
                switch (captureBean.type)
                {
                    case TYPE_LOAD_ONLY:
                        // Load-only requests give up silently when offline and never show the
                        // progress dialog; the other types toast the no-network message instead.
                        hasNet = Device.getNetType() != -1;
                        if (!hasNet)
                            return;
                        break;
                    default:
                        hasNet = Device.getNetType() != -1;
                        if (!hasNet)
                        {
                            PluginRely.showToast(R.string.open_book_drm_no_net);
                            return;
                        }
                        APP.showProgressDialog("正在生成图片...");
                        break;
                }
                
                webView.loadUrl(pageUrl);
                webView.setTag(R.id.html_capture_image_bean, captureBean);
                webView.setTag(R.id.html_capture_image_type, captureBean.type);
                webView.setTag(R.id.html_capture_image_path, localPath);
                // An empty over-time tag marks this load as still in time; the timeout below
                // replaces it with the path, which CaptureShareRunnable treats as cancelled.
                webView.setTag(R.id.html_capture_image_over_time, "");

                // The timeout fires after readyTime seconds, e.g. readyTime 5 gives 5000 ms; if
                // the image file still does not exist by then, the capture counts as failed.
                IreaderApplication
                        .getInstance()
                        .getHandler()
                        .postDelayed(
                                new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        APP.hideProgressDialog();
                                        if (!FILE.isExist(localPath))
                                        {
                                            if (webView != null)
                                                webView.setTag(
                                                        R.id.html_capture_image_over_time,
                                                        localPath);
                                            // Only save and share types get a failure toast, which
                                            // tells no network apart from a slow one; load-only
                                            // failures stay silent.
                                            switch (captureBean.type)
                                            {
                                                case TYPE_SAVE:
                                                case TYPE_SHARE:
                                                case TYPE_SAVE_AND_SHARE:
                                                    if (Device.getNetType() == -1)
                                                        PluginRely
                                                                .showToast(R.string.open_book_drm_no_net);
                                                    else
                                                        PluginRely
                                                                .showToast("网络忙...稍后再试~");
                                                    break;
                                            }
                                        }

                                    }
                                }, captureBean.readyTime * 1000);
            } else
            {
                // With a cached image no page is loaded: share types open the dialog with the
                // cached bitmap, and save types then copy it to the gallery unless a copy is
                // already there.
                switch (captureBean.type)
                {
                    case TYPE_SHARE: //不需要自动保存
                    case TYPE_SAVE_AND_SHARE:
                        UIShare dialog = new UIShare(APP.getCurrActivity());

                        ImageView imageView = new ImageView(
                                APP.getAppContext());

                        Bitmap bitmap = VolleyLoader.getInstance().get(
                                localPath, 0, 0);
                        imageView.setImageBitmap(bitmap);

                        MessageReqImage imgMsgReq = new MessageReqImage(
                                captureBean.title, captureBean.content, "",
                                captureBean.pos, captureBean.shareType,
                                localPath, captureBean.linkUrl);
                        dialog.setShareData(imageView, imgMsgReq);

                        dialog.show();
                        break;
                }
                // 自动保存到相册
                if (captureBean.type == TYPE_SAVE ||captureBean.type == TYPE_SAVE_AND_SHARE)
                {
                    String imgPathInGallery = Util.getGalleryImagePath(localPath);
                    if (!FILE.isExist(imgPathInGallery)) {
                        Util.copyImageToGallery(APP.getAppContext(), localPath);
                    }
                }
            }
        }
    }

    public static class CaptureShareRunnable implements Runnable
    {
        private WebView webView;
        private CaptureBean captureBean;

        CaptureShareRunnable(WebView webView, CaptureBean captureBean)
        {
            this.webView = webView;
            this.captureBean = captureBean;
        }

        @Override
        public void run()
        {
            final int type;
            final String path;
            final String overTime;
            try
            {
                // A missing tag makes this cast or its unboxing throw, and the catch turns that
                // into a silent return, as it does for a null webView.
                type = (Integer) webView
                        .getTag(R.id.html_capture_image_type);
                path = (String) webView
                        .getTag(R.id.html_capture_image_path);
                overTime = (String) webView
                        .getTag(R.id.html_capture_image_over_time);

                final CaptureBean captureBean;
                if (webView.getTag(R.id.html_capture_image_bean) != null
                        && webView.getTag(R.id.html_capture_image_bean) instanceof CaptureBean)
                    captureBean = (CaptureBean) webView
                            .getTag(R.id.html_capture_image_bean);
                else
                    captureBean = null;
                // The bean tagged on the view comes from the capture that loaded it, so its values
                // are copied into this runnable's bean before sharing.
                if (captureBean != null)
                {
                    this.captureBean.pageUrl = captureBean.pageUrl;
                    this.captureBean.readyTime = captureBean.readyTime;
                    this.captureBean.ratio = captureBean.ratio;
                    this.captureBean.maxSize = captureBean.maxSize;
                    this.captureBean.type = captureBean.type;
                    this.captureBean.shareType = captureBean.shareType;
                    this.captureBean.pos = captureBean.pos;
                    this.captureBean.title = captureBean.title;
                    this.captureBean.content = captureBean.content;
                    this.captureBean.linkUrl = captureBean.linkUrl;
                }
                // A non-empty over-time value means the timeout has already fired and reported
                // failure, so the late render is dropped.
                if (!StringUtil.isEmpty(overTime))
                    return;
            } catch (Throwable t)
            {
                return;
            }
            final Bitmap bitmap;
            try
            {
                // Rendering a large page can run out of memory; OutOfMemoryError is caught
                // alongside exceptions, so the runnable just stops.
                bitmap = Util.getWebViewBitmap(APP.getAppContext(),
                        webView);
            } catch (OutOfMemoryError | Exception e)
            {
                return;
            }
            if (!StringUtil.isEmpty(overTime) || (BitmapUtil.isInvalid(bitmap)))
                return;
            final String localPath = Util.saveImageToTmp(
                    APP.getAppContext(), path, bitmap);
            if (StringUtil.isEmpty(localPath)
                    || !StringUtil.isEmpty(overTime))
                return;
            if (type == TYPE_SAVE || type == TYPE_SAVE_AND_SHARE)
            {
                // The gallery copy uses the tagged path, while the share message below uses the
                // localPath returned by saving.
                Util.copyImageToGallery(APP.getAppContext(), path);
            }

            // The dialog is hidden only on this success path; after the earlier returns, the
            // timeout runnable is what hides it.
            APP.hideProgressDialog();

            // Share types use the freshly rendered bitmap for the preview instead of reading the
            // saved file back.
            switch (type)
            {
                case TYPE_SHARE: //不需要自动保存
                case TYPE_SAVE_AND_SHARE:
                    if (StringUtil.isEmpty(overTime))
                    {
                        UIShare dialog = new UIShare(APP.getCurrActivity());

                        ImageView imageView = new ImageView(
                                APP.getAppContext());
                        imageView.setImageBitmap(bitmap);

                        MessageReqImage imgMsgReq = new MessageReqImage(
                                captureBean.title, captureBean.content, "",
                                captureBean.pos, captureBean.shareType,
                                localPath, captureBean.linkUrl);
                        dialog.setShareData(imageView, imgMsgReq);

                        dialog.show();
                        break;
                    }
            }
        }
    }
}
