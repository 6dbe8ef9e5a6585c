/*
 * Checks the server for a magazine's recommendation package and downloads it when one is offered.
 * backup records the book and target path, then sends a GET built from device and account fields;
 * the response listener passes the body to handleResponse. A code of 0 with a zip URL starts
 * downloadZip, which writes to a temporary file and renames it onto the save path. The inherited
 * listener hears onSuccess only after that rename and onError on every other reported outcome,
 * keyed each time by the book's file path.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

public class MagazineRecommendDownloader extends BookBackupTask
{
    private final static int NO_RECOMMEND_CODE = 9005; // 没有推荐内容
    
    private int zipVersion;  // 推荐内容包当前版本号（本地）
    private int magazineId;  // 杂志ID
    private final static int ADCMD_RECOMMEND = 1004;

    public MagazineRecommendDownloader(String aUrl)
    {
        super(aUrl);
    }

    @Override
    public void backup(BookItem bookItem, String saveFile, int _zipVersion)
    {
        // All three inputs must be present; otherwise nothing is stored or requested and no
        // listener callback is made, so a caller waiting on the listener hears nothing.
        if (bookItem != null && !TextUtils.isEmpty(saveFile) && !TextUtils.isEmpty(url))
        {
            filePath = bookItem.mFile;
            zipVersion = _zipVersion;
            savePath = saveFile;
            magazineId = bookItem.mBookID;
        }
        else
        {
            LOG.E("LOG", "MagazineRecomend update fail:" + "BookItem[" + bookItem + "],SaveFile[" + saveFile + "],url[" + url + "]");
            return;
        }
        String requestUrl = buildRequestUrl(url);

        HttpChannel ch = new HttpChannel();
        ch.setListener(httpListener2);
        ch.get(requestUrl);
    }

    /**
     * 下载推荐内容包
     */
    private void downloadZip(String zipUrl)
    {
        // Downloading into a side file keeps a partial package from ever sitting at savePath;
        // event 7 moves it into place and event 0 discards it.
        final String tmpFile = savePath + ".tmp";
        final String dstFile = savePath;

        HttpChannel ch = new HttpChannel();
        ch.setListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int event, Object msg)
            {
                switch (event)
                {
                case 0: // 下载失败
                    FILE.delete(tmpFile);
                    if (listener != null)
                    {
                        listener.onError(filePath);
                    }
                    break;
                case 7: // 下载完成
                    FILE.rename(tmpFile, dstFile);
                    if (listener != null)
                    {
                        listener.onSuccess(filePath);
                    }
                    break;

                default:
                    break;
                }
            }
        });
        ch.download(zipUrl, tmpFile);
    }

    /**
     * 构造推荐内容更新请求地址
     */
    private String buildRequestUrl(String url)
    {
        StringBuilder sb = new StringBuilder();
        // The base URL is used as given and "adcmd=" is appended directly, so it must already end
        // with '?' or '&'; for a base ending in '?' the query starts adcmd=1004&magazine_id=…
        sb.append(url);
        sb.append("adcmd=").append(ADCMD_RECOMMEND);
        sb.append("&magazine_id=").append(magazineId);
        sb.append("&zip_version=").append(zipVersion);
        sb.append("&channel_id=").append(Device.getChannel());
        sb.append("&version_id=").append(Device.getAppUpdateVersion());
        // Only the phone model is URL-encoded here; the other values are appended as they are.
        sb.append("&phone_model=").append(Util.urlEncode(DeviceInfor.mModelNumber));
        sb.append("&iusr=").append(Account.getInstance().getUserName());
        return sb.toString();
    }

    private HttpEventListener httpListener2 = new HttpEventListener() {

        @Override
        public void onHttpEvent(AbsHttpChannel httpClient, int event, Object msg)
        {
            switch (event)
            {
            case 0: // 请求失败
                if (listener != null)
                {
                    listener.onError(filePath);
                }
                break;
            case 5: // 收到响应内容
                handleResponse((String) msg);
                break;

            default:
                break;
            }
        }
    };

    private void handleResponse(String body)
    {
        try
        {
            JSONObject json = new JSONObject(body);
            int code = json.getInt("code");
            // Anything other than code 0 with a non-empty zip_url falls through to the onError
            // call below, including a missing key, which makes JSONObject throw into the catch.
            if (code == 0)
            {
                JSONObject jo = json.getJSONObject("body");
                String zipUrl = jo.getString("zip_url");
                if (!TextUtils.isEmpty(zipUrl))
                {
                    downloadZip(zipUrl);
                    return;
                }
            }
            else if (code == NO_RECOMMEND_CODE)
            {// 远端没有推荐内容，同时也不覆盖本地的推荐内容包，这时需要删除本地的推荐包
                // For code 9005 a delete-signal file is created only when a versioned
                // recommendation directory already exists for this book; the listener still gets
                // onError afterwards.
                String recommendPath = PATH.getBookRecomendPath(filePath);
                String dir = FILE.getMaxVersionDir(recommendPath);
                if (dir != null)
                {// 生成删除标志位文件
                    String path = PATH.getBookRecomendDelSignalFile(filePath);
                    FILE.createEmptyFile(path);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (listener != null)
        {
            listener.onError(filePath);
        }
    }
}
