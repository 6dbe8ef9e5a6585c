/*
 * Shows one image in the editor as a span. It either uploads a local picture or downloads an
 * already uploaded one, and paints progress, failure and retry states over it. Both constructors
 * go through initLayout, which moves the local file, builds paints and texts, sizes the span from
 * the image size, then starts the upload or download. Network callbacks change the private state
 * field and call listener.onSpanChanged, and draw chooses what to paint from that state alone. In
 * a failed state draw records the retry button rectangle, which isTouchInside and handleClick use
 * to restart the same task.
 */
package editor.span;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.Upload;
import com.torbedor.iReader.core.download.UploadListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.MaterialProgressDrawable;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.uploadicon.PhotoUploadHelper;

import org.json.JSONObject;

/**
 * 图片Span
 *
 */
public class ImageSpan2 extends EditorSpan {

    /**
     * 上传中
     */
    private static final int STATE_UPLOADING = 1;
    /**
     * 上传失败
     */
    private static final int STATE_UPLOAD_FAILED = 2;
    /**
     * 上传或下载成功
     */
    private static final int STATE_UPLOADED = 3;
    /**
     * 加载中
     */
    private static final int STATE_DOWNLOADING = 4;
    /**
     * 加载失败
     */
    private static final int STATE_DOWNLOAD_FAILED = 5;
    /**
     * 本地图片路径为空或图片不存在
     */
    private static final int STATE_ERROR = 6;


    // 图标和文字之间
    private static final int TEXT_GAP = Util.dipToPixel2(8);

    //上传进度条尺寸
    private static final int PROGRESS_SIZE = Util.dipToPixel2(16);

    //重试按钮点击上下扩大的距离
    private static final int BUTTON_PADDING = Util.dipToPixel2(5);

    /**
     * progressDrawable spins during an upload or download, and drawableCallback turns its
     * invalidations into span repaints.
     */
    private MaterialProgressDrawable progressDrawable;
    private Drawable.Callback drawableCallback;
    private Drawable reloadIcon;

    /**
     * During an upload this holds the preview from the temp copy, and later the cached or
     * downloaded image; it is drawn dimmed until state is STATE_UPLOADED.
     */
    private Bitmap bitmap;
    private Paint bitmapPaint;

    private Paint backgroundPaint;
    private Paint textPaint;

    /**
     * width and height are the span size, at least 100 dp square, while bitmapWidth and
     * bitmapHeight are the scaled image size, which can be smaller and is centered in the span.
     */
    private int width;
    private int height;

    private int bitmapWidth;
    private int bitmapHeight;
    private Rect bitmapRect;

    private int textHeight;

    /**
     * Only one pair of texts is loaded per span: the upload texts for an upload task and the
     * download texts otherwise, so the other pair stays null.
     */
    private String uploadingText;
    private String downloadingText;

    private String uploadFailText;
    /**
     * message is the failure text actually drawn: the full upload or download failure text, or the
     * shorter loadFailText when the full row does not fit.
     */
    private String message;
    private String loadFailText;
    private String downloadFailText;

    private String pathErrorText;
    private int pathErrorWidth;

    /**
     * Each content width is the progress ring or reload icon, plus the gap, plus the text,
     * measured ahead of time so draw can center the row.
     */
    private int uploadingContentWidth;
    private int downloadingContentWidth;
    private int uploadFailContentWidth;
    private int downloadFailContentWidth;

    /**
     * The retry hit area, in the same space as bounds; it is filled only when a failed state is
     * drawn and stays empty until then, so no touch matches it.
     */
    private Rect buttonBounds;

    /**
     * Holds one of the STATE_ constants. It is set by startUpload, startDownload and their
     * callbacks, and read by draw, cancel and the touch methods.
     */
    private int state;

    private ImgInsertInfo info;
    private Upload uploader;
    /**
     * The copy of the local image that is actually sent, and that is renamed into the image cache
     * on success.
     */
    private String tempPath;


    /**
     * 构造函数：输入本地图片路径和圈子id，上传该图片
     *
     * @param localPath 图片路径
     * @param circleId  圈子id
     */
    public ImageSpan2(String localPath, String circleId) {
        // The new info has no server URLs, so this constructor always takes the upload branch.
        info = new ImgInsertInfo();
        info.mLocalPath = localPath;
        info.mCircleId = circleId;

        initLayout(true);
    }

    /**
     * 构造函数：输入网图信息，加载网图
     *
     * @param imgInfo 网图信息
     */
    public ImageSpan2(ImgInsertInfo imgInfo) {
        // The passed object is kept as is, and its URLs and sizes are written to directly by this
        // span.
        info = imgInfo;

        // 已上传则加载网图，否则上传本地图
        initLayout(!info.isUploaded());
    }

    private void initLayout(boolean uploadTask) {
        // Moves the file first so that computeSize and the upload both read the final path.
        moveLocalImage(uploadTask);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));

        bitmapPaint = new Paint();

        textPaint = new Paint();
        textPaint.setTextSize(Util.dipToPixel2(13));
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getResources().getColor(R.color.color_A6222222));

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The full font box height; together with ascent it centers a text line against the 16 dp
        // ring or the reload icon.
        textHeight = (int)(fm.bottom - fm.top);

        if (uploadTask) {
            uploadingText = APP.getString(R.string.editor_zyimgspan_uploading);
            uploadFailText = APP.getString(R.string.editor_zyimgspan_uploadfail);
            pathErrorText = APP.getString(R.string.editor_zyimgspan_path_error);
        } else {
            downloadingText = APP.getString(R.string.editor_zyimgspan_downloading);
            downloadFailText = APP.getString(R.string.editor_zyimgspan_downloadfail);
        }

        loadFailText = APP.getString(R.string.editor_zyimgspan_loadfailsimple);

        initProgress();

        reloadIcon = APP.getResources().getDrawable(R.drawable.zyeditor_span_reload);
        int reloadSize = Util.dipToPixel2(20);
        reloadIcon.setBounds(0, 0, reloadSize, reloadSize);

        // Must run before the measuring below, because getWidth() returns the width set here and
        // the choice of failure text compares against it.
        computeSize(uploadTask);

        if (uploadTask) {
            uploadingContentWidth = PROGRESS_SIZE + TEXT_GAP + (int)textPaint.measureText(uploadingText);

            // For example, a 260 px failure row in a 250 px span falls back to loadFailText and is
            // measured again; nothing further is done if that still overflows.
            message = uploadFailText;
            uploadFailContentWidth = reloadIcon.getIntrinsicWidth() + TEXT_GAP + (int)textPaint.measureText(message);
            if (uploadFailContentWidth > getWidth()) {
                message = loadFailText;

                uploadFailContentWidth = reloadIcon.getIntrinsicWidth() + TEXT_GAP + (int)textPaint.measureText(message);
            }

            pathErrorWidth = (int)textPaint.measureText(pathErrorText);
        } else {
            downloadingContentWidth = PROGRESS_SIZE + TEXT_GAP + (int)textPaint.measureText(downloadingText);

            message = downloadFailText;
            downloadFailContentWidth = reloadIcon.getIntrinsicWidth() + TEXT_GAP + (int)textPaint.measureText(message);
            if (downloadFailContentWidth > getWidth()) {
                message = loadFailText;

                downloadFailContentWidth = reloadIcon.getIntrinsicWidth() + TEXT_GAP + (int)textPaint.measureText(message);
            }
        }

        // Called once the size and texts are settled.
        updateBounds();

        buttonBounds = new Rect();

        // The task starts last so that callbacks and the first draw find the paints, texts and
        // sizes ready.
        if (uploadTask) {
            startUpload();
        } else {
            startDownload();
        }
    }

    /**
     * 移动默认路径下的本地图片
     *
     * @param uploadTask 是否是上传图片
     */
    private void moveLocalImage(boolean uploadTask) {
        // Only the exact default photo path is moved; any other local path is uploaded from where
        // it is.
        if (uploadTask) {
            if (!StringUtil.isEmpty(info.mLocalPath)) {
                // 默认路径下的图片，需要修改图片存储位置
                if (PhotoUploadHelper.DEFAULT_PHOTO_PATH.equals(info.mLocalPath) && FILE.isExist(info.mLocalPath)) {
                    // 修改本地图片地址
                    String tmpLocalPath = info.mLocalPath + System.currentTimeMillis();

                    // The copy is named from the hash of the path plus the current time, so
                    // successive photos taken at the default path get different copies.
                    tempPath = PhotoUploadHelper.copyImage(info.mLocalPath, String.valueOf(tmpLocalPath.hashCode()));

                    // The original is deleted only after the copy exists. tempPath then equals
                    // mLocalPath, which lets prepareUploadPath skip another copy and keeps
                    // onUploadFailed from deleting the file.
                    if (FILE.isExist(tempPath)) {
                        // 移动成功，删除老的图片
                        FILE.deleteFileSafe(info.mLocalPath);

                        info.mLocalPath = tempPath;
                    } else {
                        // 移动失败，继续使用原路径
                        tempPath = "";
                    }
                }
            }
        }
    }

    private void initProgress() {
        progressDrawable = new MaterialProgressDrawable(APP.getAppContext());

        //将颜色设置主题色
        progressDrawable.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        progressDrawable.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));

        final int mProgressStokeWidth = Util.dipToPixel2(2);

        // The ring is 16 dp square with radius (16 - 2*2) / 2 = 6 dp and a 2 dp stroke.
        progressDrawable.setSizeParameters(PROGRESS_SIZE, PROGRESS_SIZE,
                (PROGRESS_SIZE - mProgressStokeWidth * 2) / 2, mProgressStokeWidth,
                0, 0);

        progressDrawable.setAlpha(255);
        progressDrawable.setBounds(0, 0, PROGRESS_SIZE, PROGRESS_SIZE);

        // Each animation frame calls invalidateDrawable, which is forwarded as a span change so
        // the spinner keeps moving; scheduling requests are ignored.
        drawableCallback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {
                if (listener != null) {
                    // 通知界面立即重绘
                    listener.onSpanChanged(ImageSpan2.this);
                }
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {

            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {

            }
        };

        progressDrawable.setCallback(drawableCallback);
    }

    private void computeSize(boolean uploadTask) {
        // 超过宽于该值的放大到全屏显示
        int widthThresholdFullScreen = Util.dipToPixel2(134);

        // The default is a 100 dp square. It is kept as is when containerWidth is not positive,
        // and bitmapRect then stays unset.
        width = Util.dipToPixel2(100);
        height = width;

        if (containerWidth > 0) {
            if (uploadTask) {
                // For an upload the pixel size is read from the file and written back to info; if
                // the file is missing both stay 0 and the span keeps its default size.
                if (!StringUtil.isEmpty(info.mLocalPath) && FILE.isExist(info.mLocalPath)) {
                    BitmapFactory.Options ops = new BitmapFactory.Options();
                    BitmapFactory.decodeFile(info.mLocalPath, ops);

                    bitmapWidth = ops.outWidth;
                    bitmapHeight = ops.outHeight;

                    info.width = bitmapWidth;
                    info.height = bitmapHeight;
                }
            } else if (info != null) {
                bitmapWidth = info.width;
                bitmapHeight = info.height;
            }

            // 预计算容器所需宽高
            int maxWidth = containerWidth - horizontalPadding * 2;
            int maxHeight = maxWidth * 16 / 9;

            // 图片宽度大于阈值但小于容器宽度时，放大填满
            if (bitmapWidth > widthThresholdFullScreen && bitmapWidth < maxWidth) {
                float ratio = ((bitmapWidth + 0.0f) / maxWidth);

                // 全屏宽度
                bitmapWidth = maxWidth;
                // 按比例缩放高度
                bitmapHeight = (int)(bitmapHeight / ratio);
            }

            // 限制最大高度不超过9：16的比例
            if (bitmapHeight > maxHeight) {
                // 计算真实缩放比(缩小)
                float ratio = ((bitmapHeight + 0.0f) / maxHeight);

                // 最大高度为固定值
                bitmapHeight = maxHeight;

                // 按比例缩放宽度
                bitmapWidth = (int)(bitmapWidth / ratio);
            }

            //限制宽度为容器宽度
            if (bitmapWidth > maxWidth) {
                // 计算真实缩放比(缩小)
                float ratio = ((bitmapWidth + 0.0f) / maxWidth);

                bitmapWidth = maxWidth;

                // 按比例缩放高度
                bitmapHeight = (int)(bitmapHeight / ratio);
            }

            // The span only grows, so a small image keeps the 100 dp square and drawImage centers
            // it.
            if (width < bitmapWidth) {
                width = bitmapWidth;
            }

            if (height < bitmapHeight) {
                height = bitmapHeight;
            }

            // drawImage uses this rect as both source and destination, and the loaders are asked
            // for a bitmap of this scaled size.
            bitmapRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        }
    }

    /**
     * 准备上传路径，需要将图片拷贝到另一个目录再进行处理
     *
     * @return 是否可以上传
     */
    private boolean prepareUploadPath() {
        // 上传图本地路径为空或者不存在，说明图片被异常删除
        if (StringUtil.isEmpty(info.mLocalPath) || !FILE.isExist(info.mLocalPath)) {
            // STATE_ERROR makes draw show the path error text, and no upload is attempted.
            state = STATE_ERROR;

            return false;
        }

        // Copies the file under a name taken from the hash of the local path, and skips the copy
        // when moveLocalImage already made mLocalPath the temp file.
        if (StringUtil.isEmpty(tempPath) || !tempPath.equals(info.mLocalPath)) {
            tempPath = PhotoUploadHelper.copyImage(info.mLocalPath, String.valueOf(info.mLocalPath.hashCode()));
        }

        return true;
    }

    /**
     * 开始上传
     */
    private void startUpload() {
        if (!prepareUploadPath()) {
            return;
        }

        // The URL is the fixed upload endpoint followed by the circle id.
        String imgPicUrl = URL.URL_EDITOR_IMG_UPLOAD + info.mCircleId;

        // A previous uploader, for example from an earlier try, is cancelled before a new one
        // replaces it.
        if (uploader != null) {
            uploader.cancel();
        }

        uploader = new Upload();

        uploader.setUploadListener(new UploadListener() {
            @Override
            public void onEvent(int code, Object arg1) {
                // Both handled events are posted to the UI thread before they touch state or the
                // bitmap; any other code is ignored.
                switch (code) {
                    case 0:
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onUploadFailed();
                            }
                        });
                        break;
                    case 5:
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean htmlSuccess = false;

                                try {
                                    // arg1 is parsed as JSON. Only a code of 0 whose body gives
                                    // URLs that make info.isUploaded() true counts as success; a
                                    // missing body or a parse error lands in the catch and counts
                                    // as failure.
                                    JSONObject json = new JSONObject(String.valueOf(arg1));

                                    int errCode = json.optInt("code");

                                    if (errCode == 0) {
                                        // 上传成功
                                        if (info == null) {
                                            info = new ImgInsertInfo();
                                        }

                                        JSONObject body = json.optJSONObject("body");

                                        info.showImgurl = body.optString("showImgurl");
                                        info.saveImgurl = body.optString("saveImgurl");

                                        if (info.isUploaded()) {
                                            htmlSuccess = true;

                                            // 将图片存储到缓存目录
                                            String tmpPath = PluginRely.getDownloadFullIconPathHashCode(info.showImgurl);

                                            // Renames the uploaded temp file to the cache path
                                            // keyed by showImgurl, so the image then loads from
                                            // the cache with no download.
                                            FILE.rename(tempPath, tmpPath);

                                            bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), tmpPath, bitmapWidth, bitmapHeight);
                                        }
                                    }
                                } catch (Exception e) {

                                }

                                if (htmlSuccess) {
                                    onLoadSuccess();
                                } else {
                                    onUploadFailed();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        // This preview is read from the temp copy and drawn dimmed while uploading; if it is null,
        // drawImage paints only the background.
        bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), tempPath, bitmapWidth, bitmapHeight);
        // The file sent is tempPath, not mLocalPath.
        uploader.init(tempPath, imgPicUrl, "upfile", false);

        progressDrawable.start();

        // The state is set before start so that cancel() during the upload finds STATE_UPLOADING.
        state = STATE_UPLOADING;

        uploader.start();
    }

    private void startDownload() {
        // With no URL there is nothing to fetch, so the span goes straight to download-failed,
        // which offers retry.
        if (info == null || StringUtil.isEmpty(info.showImgurl)) {
            onLoadFailed();

            return;
        }

        progressDrawable.start();

        state = STATE_DOWNLOADING;

        // The local cache path comes from the URL, and any response whose cache key differs is
        // treated as a failure.
        final String filePath = PluginRely.getDownloadFullIconPathHashCode(info.showImgurl);

        VolleyLoader.getInstance().get(info.showImgurl, filePath, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.mBitmap != null && !response.mBitmap.isRecycled() &&
                        response.mCacheKey.equalsIgnoreCase(filePath)) {
                    bitmap = response.mBitmap;

                    onLoadSuccess();
                } else {
                    onLoadFailed();
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                onLoadFailed();
            }
        });
    }

    /**
     * 上传失败回调
     */
    private void onUploadFailed() {
        progressDrawable.stop();

        state = STATE_UPLOAD_FAILED;

        // Deletes the temp copy unless it is the local file itself; a retry then makes a fresh
        // copy through prepareUploadPath.
        if (StringUtil.isEmpty(tempPath) || !tempPath.equals(info.mLocalPath)) {
            // 删除上传用的临时图片
            FILE.delete(tempPath);
        }

        if (listener != null) {
            listener.onSpanChanged(this);
        }
    }

    /**
     * 上传、下载成功回调
     */
    private void onLoadSuccess() {
        progressDrawable.stop();

        // STATE_UPLOADED marks success for both upload and download, and it is the only state
        // drawn at full opacity.
        state = STATE_UPLOADED;

        if (listener != null) {
            listener.onSpanChanged(this);
        }
    }

    /**
     * 下载失败回调
     */
    private void onLoadFailed() {
        progressDrawable.stop();

        state = STATE_DOWNLOAD_FAILED;

        if (listener != null) {
            listener.onSpanChanged(this);
        }
    }

    public ImgInsertInfo getInfo() {
        return info;
    }

    /**
     * 停止上传
     */
    public void cancel() {
        // Acts only while uploading; a download is not cancelled, and state is left unchanged in
        // every case.
        if (STATE_UPLOADING == state) {
            if (uploader != null) {
                uploader.cancel();
            }

            if (progressDrawable != null) {
                progressDrawable.stop();
            }
        }
    }

    /**
     * 判断点击是否在失败重试区域
     *
     * @param x 点击x偏移
     * @param y 点击y偏移
     * @return 是否在区域内
     */
    private boolean isRetryAreaHit(int x, int y) {
        // Matches only in the two failed states, and because the comparisons are strict, a point
        // on the edge does not count.
        return (STATE_UPLOAD_FAILED == state || STATE_DOWNLOAD_FAILED == state) &&
                (x > buttonBounds.left && x < buttonBounds.right && y > buttonBounds.top && y < buttonBounds.bottom);
    }

    @Override
    public boolean isTouchInside(int x, int y) {
        // The base hit test runs first, and the retry area is checked only when it misses.
        boolean ret = super.isTouchInside(x, y);

        if (!ret) {
            ret = isRetryAreaHit(x, y);
        }

        return ret;
    }

    @Override
    public boolean handleClick(int x, int y) {
        boolean ret = super.handleClick(x, y);

        // Base click handling takes priority; otherwise a retry hit restarts whichever task
        // failed.
        if (!ret && isRetryAreaHit(x, y)) {
            ret = true;

            if (STATE_UPLOAD_FAILED == state) {
                startUpload();
            } else if (STATE_DOWNLOAD_FAILED == state) {
                startDownload();
            }
        }

        return ret;
    }

    private void drawImage(Canvas canvas) {
        // A bitmap appears only in the upload states and STATE_UPLOADED, so downloading and the
        // other states paint only the background.
        if ((STATE_UPLOADING == state ||
                STATE_UPLOAD_FAILED == state ||
                STATE_UPLOADED == state) &&
                bitmap != null && !bitmap.isRecycled()) {
            // 未成功时半透明显示
            bitmapPaint.setAlpha(STATE_UPLOADED == state ? 255 : 38);

            // For example, a 300 px wide span with a 200 px bitmap gives an offset of 50 px; the
            // background fill covers the uncovered edges.
            int diffX = width - bitmapWidth;
            int diffY = height - bitmapHeight;

            if (diffX == 0 && diffY == 0) {
                canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, bitmapPaint);
            } else {
                // 填充默认图
                canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

                canvas.save();

                // 居中显示
                canvas.translate(diffX / 2, diffY / 2);

                canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, bitmapPaint);

                canvas.restore();
            }
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        if (STATE_UPLOADED == state) {
            // 成功，绘制原图
            drawImage(canvas);
        } else if (STATE_UPLOADING == state || STATE_DOWNLOADING == state) {
            // 绘制半透明图
            drawImage(canvas);

            int tranX = 0;
            int contentWidth;

            if (STATE_UPLOADING == state) {
                contentWidth = uploadingContentWidth;
            } else {
                contentWidth = downloadingContentWidth;
            }

            // 横向居中
            if (getWidth() > contentWidth) {
                // The row is centered only when it fits; otherwise it starts at the left edge.
                tranX = (getWidth() - contentWidth) / 2;
            }

            // 纵向居中
            int tranY = (getHeight() - PROGRESS_SIZE) / 2;

            canvas.save();

            canvas.translate(tranX, tranY);

            progressDrawable.draw(canvas);

            // Moves past the ring and the gap, then down so the text box is centered on the ring;
            // ascent is negative, so subtracting it puts the baseline below the box top.
            canvas.translate(PROGRESS_SIZE + TEXT_GAP, (PROGRESS_SIZE - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(STATE_UPLOADING == state ? uploadingText : downloadingText, 0, 0, textPaint);

            canvas.restore();
        } else if (STATE_UPLOAD_FAILED == state || STATE_DOWNLOAD_FAILED == state) {
            // 失败，绘制半透明图
            drawImage(canvas);

            int tranX = 0;

            int buttonContentWidth;

            if (STATE_UPLOAD_FAILED == state) {
                buttonContentWidth = uploadFailContentWidth;
            } else {
                buttonContentWidth = downloadFailContentWidth;
            }

            // 横向居中
            if (getWidth() > buttonContentWidth) {
                tranX = (getWidth() - buttonContentWidth) / 2;
            }

            // 纵向居中
            int tranY = (getHeight() - reloadIcon.getIntrinsicHeight()) / 2;

            canvas.save();

            canvas.translate(tranX, tranY);

            // The offsets are stored relative to bounds, and 5 dp is added above and below the
            // icon height to enlarge the touch target.
            buttonBounds.left = bounds.left + tranX;
            buttonBounds.top = bounds.top + tranY - BUTTON_PADDING;
            buttonBounds.right = buttonBounds.left + buttonContentWidth;
            buttonBounds.bottom = buttonBounds.top + reloadIcon.getIntrinsicHeight() + BUTTON_PADDING * 2;

            reloadIcon.draw(canvas);

            canvas.translate(reloadIcon.getIntrinsicWidth() + TEXT_GAP,
                    (reloadIcon.getIntrinsicHeight() - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(message, 0, 0, textPaint);

            canvas.restore();
        } else if (STATE_ERROR == state) {
            // 上传图片的本地地址为空或者被删除，绘制背景和提示文字
            drawImage(canvas);

            int tranX = 0;

            // 横向居中
            if (getWidth() > pathErrorWidth) {
                tranX = (getWidth() - pathErrorWidth) / 2;
            }

            // 纵向居中
            float tranY = (getHeight() - textHeight) / 2 - textPaint.ascent();

            canvas.save();

            canvas.translate(tranX, tranY);

            canvas.drawText(pathErrorText, 0, 0, textPaint);

            canvas.restore();
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        // Unlike BookSpan, the width here comes from the image, as set in computeSize.
        return width;
    }

    @Override
    public int getMarginStart() {
        return margin;
    }

    @Override
    public int getMarginEnd() {
        return margin;
    }
}
