package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.internal.util.Predicate;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import qrcode.QrCodeGenerator;

public class QrCodeUtils {

    public QrCodeUtils() {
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
     * 生成二维码，背景颜色为-1（白色）
     * 
     * @param text 二维码内容
     * @param width 生成的二维码，图片宽度
     * @param height 生成的二维码，图片的高度
     * @param color 图片的主要颜色
     * @param logo 是否加logo，如果不为空，则在二维码中间加一个logo
     * @param outfilePath 生成的文件路径及图片名称
     */
    public static Bitmap createQrCode(String text, int width, int height, int color, Bitmap logo, String outfilePath) {
        // -1 is opaque white as an ARGB int. The bitmap is read back from the written file, so
        // outfilePath must be writable and readable. null comes back if generation fails or the
        // file can't be decoded.
        if (QrCodeGenerator.createQrCodeFile(text, width, height, -1, color, logo, outfilePath)) {
            return BitmapFactory.decodeFile(outfilePath);
        }
        return null;
    }

    /**
     * 生成二维码
     * @param text 二维码的内容
     * @param width 生成的二维码，图片宽度
     * @param height 生成的二维码，图片高度
     * @param bgColor 图片的 背景颜色
     * @param color 图片的主要颜色
     * @param logo 中间的logo，如果为空，则不添加logo
     * @param outfilePath 生成的文件路径及图片名称
     * @param level  二维码的纠错等级
     */
    public static Bitmap createQrCode(String text, int width, int height, int bgColor, int color, Bitmap logo, String outfilePath, ErrorCorrectionLevel level) {
        // Same as above, with the background colour and error correction level chosen by the
        // caller.
        if (QrCodeGenerator.createQrCodeFile(text, width, height, bgColor, color, logo, outfilePath, level)) {
            return BitmapFactory.decodeFile(outfilePath);
        }
        return null;
    }
}
