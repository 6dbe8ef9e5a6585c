package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * 当前用户的头像框：登录后从服务器读取
 */
public class AvatarUploadManager {

    private static final AvatarUploadManager sInstance = new AvatarUploadManager();

    private final AvatarUploadData mDefaultAvatar = new AvatarUploadData();
    private AvatarUploadData mAvatarData;
    private MineRely.IRequestListener mRequestListener;

    public static AvatarUploadManager getInstance() {
        return sInstance;
    }

    public void init() {
        if (mAvatarData == null && Account.getInstance().isLoggedIn()) {
            load();
        }
    }

    public void reset() {
        mAvatarData = null;
    }

    public void load() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object result) {
                if (eventType == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(result));
                        JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                        if (body != null) {
                            AvatarUploadData data = new AvatarUploadData();
                            data.frameUrl = body.optString("frameUrl");
                            data.frameExpire = body.optLong("expire") * 1000;
                            mAvatarData = data;
                        }
                    } catch (Exception e) {
                    }
                }
                if ((eventType == 5 || eventType == 0) && mRequestListener != null) {
                    mRequestListener.onLoadComplete();
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_AVATAR_FRAME));
    }

    public void setRequestListener(MineRely.IRequestListener listener) {
        mRequestListener = listener;
    }

    public AvatarUploadData getAvatarData() {
        return mAvatarData;
    }

    public AvatarUploadData getDefaultAvatar() {
        return mAvatarData != null && mAvatarData.isFrameValid() ? mAvatarData : mDefaultAvatar;
    }
}
