/*
 * Runs a one-frame-at-a-time loop between the camera, a background decode thread and the main
 * thread. requestFrame asks CameraManager for a single preview frame delivered to decodeHandler.
 * The decode thread runs the QR reader and posts either the text or a failure back to handler, and
 * a failure requests the next frame. The scanning flag, set in onResume and cleared in onPause or
 * on the first result, makes the main handler ignore messages that arrive after scanning has
 * stopped. Autofocus is requested again whenever its callback posts MSG_AUTO_FOCUS.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;

import camera.CameraManager;

/**
 * 扫描二维码：预览帧在解码线程识别，识别出的文字交给 ResultActivity，识别不出就取下一帧
 */
public class CaptureActivity extends ActivityBase {

    /**
     * MSG_DECODE goes to the decode thread; the other three codes come back to the main handler.
     */
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODED = 2;
    private static final int MSG_DECODE_FAILED = 3;
    private static final int MSG_AUTO_FOCUS = 4;

    private ViewfinderView viewfinderView;
    private PreviewCallbackHandler previewCallback = new PreviewCallbackHandler(true);
    private AutoFocusHandler autoFocusCallback = new AutoFocusHandler();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Handler handler;
    private boolean scanning;

    /**
     * Redraws the viewfinder and reposts itself every ANIMATION_DELAY until onPause clears the
     * handler's queue.
     */
    private Runnable drawViewfinder = new Runnable() {
        @Override
        public void run() {
            viewfinderView.invalidate();
            handler.postDelayed(this, ViewfinderView.ANIMATION_DELAY);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture_act);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!scanning) {
                    return true;
                }
                if (msg.what == MSG_DECODED) {
                    // Cleared before the result page starts, so results from frames still in
                    // flight are dropped; only onResume sets it again.
                    scanning = false;
                    Intent intent = new Intent(CaptureActivity.this, ResultActivity.class);
                    intent.putExtra("content", (String) msg.obj);
                    startActivity(intent);
                } else if (msg.what == MSG_DECODE_FAILED) {
                    requestFrame();
                } else if (msg.what == MSG_AUTO_FOCUS) {
                    CameraManager.getInstance().requestAutoFocus(autoFocusCallback);
                }
                return true;
            }
        });
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                // Only the decoding runs on this thread. Posting back keeps the scanning checks
                // and the next requestFrame on the main thread.
                handler.obtainMessage(text == null ? MSG_DECODE_FAILED : MSG_DECODED, text).sendToTarget();
                return true;
            }
        });
        autoFocusCallback.setAutoFocusHandler(handler, MSG_AUTO_FOCUS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanning = true;
        requestFrame();
        CameraManager.getInstance().requestAutoFocus(autoFocusCallback);
        handler.post(drawViewfinder);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanning = false;
        CameraManager.getInstance().stopPreview();
        // This also ends the drawViewfinder loop and drops pending decode results and autofocus
        // requests.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the decode thread and discards frames still queued on
        // decodeHandler.
        decodeThread.quit();
    }

    private void requestFrame() {
        previewCallback.setPreviewHandler(decodeHandler, MSG_DECODE);
        CameraManager.getInstance().requestPreviewFrame(previewCallback);
    }

    /**
     * The text of the QR code in a preview frame (its luminance comes first), or null when none is
     * found.
     */
    static String decode(byte[] data, int width, int height) {
        try {
            // The crop is the whole frame (offset 0,0, full width and height), not mirrored, so
            // only the leading luminance plane of width times height bytes is read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            // Any decoder exception, including when no code is found, gives null, which the decode
            // thread reports as a failure so that another frame is requested.
            return null;
        }
    }
}
