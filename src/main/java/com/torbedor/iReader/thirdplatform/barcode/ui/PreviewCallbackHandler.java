/*
 * Forwards one camera preview frame, with the current camera resolution, to a Handler set through
 * setPreviewHandler. The handler is dropped after each delivered frame, so it must be set again
 * before the next frame can reach anyone.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.internal.util.Predicate;

import camera.CameraManager;

/**
 * 把预览帧交给 handler 处理
 *
 */
public class PreviewCallbackHandler implements Camera.PreviewCallback {

 
	
    private Handler previewHandler;
    private int previewMessage;
    private boolean useOneShotCallback;
    public PreviewCallbackHandler(boolean useOneShotCallback) {
        this.useOneShotCallback = useOneShotCallback;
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
    public void setPreviewHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = CameraManager.getInstance().getCameraResolution();
        // When useOneShotCallback is false, the camera's preview callback is cleared on the first
        // frame, so no further frames arrive through it.
        if (!useOneShotCallback && camera != null) {
            //不使用一次性回调时，取消预览回调
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            // The message carries resolution x in arg1, y in arg2 and the raw frame bytes in obj.
            Message message = previewHandler.obtainMessage(previewMessage, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            previewHandler = null;
        } else {
            Log.e("dalongTest", "Got preview callback, but no handler for it");
        }
    }

}
