/*
 * Maps lengths from the 360x640 design onto the current screen using the sizes stored in
 * SelectBookConfig, so SelectBookConfig.initSizes must run before any of these methods are used.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

public class ScaleUtil {
    public static int scaleWidth(float preLen) {
        // On a 1080 px wide screen, 100 becomes 100 / 360 * 1080 = 300; the fraction is truncated.
        return (int) (preLen / SelectBookConfig.designWidth * SelectBookConfig.screenWidthPx);
    }

    public static int scaleHeight(int preLen) {
        return (int) (preLen / SelectBookConfig.designHeight * SelectBookConfig.screenHeightPx);
    }

    public static int scaleHeightWithOffset(int preLen) {
        return (int) (preLen / SelectBookConfig.designHeight * SelectBookConfig.screenHeightPx + getOffsetBase());
    }

    public static int scaleWidthWithMargin(int preLen) {
        // Adds the fixed defaultPadding after scaling, so the result is never smaller than that
        // padding for non-negative input.
        return (int) (preLen / SelectBookConfig.designWidth * SelectBookConfig.screenWidthPx + SelectBookConfig.defaultPadding);
    }

    private static float offsetBase = 0;

    /**
     * Cached after the first non-zero result. It is the surplus height over a 16:9 screen of the
     * same width, halved and scaled by 0.8, then floored at 0, with statusBarSpace added. For
     * 1080x2340: (2340 - 1920) / 2 * 0.8 = 168, plus statusBarSpace.
     */
    public static float getOffsetBase() {
        if (offsetBase == 0) {
            // 按16:9计算的屏幕高度
            float heightPxBase = SelectBookConfig.screenWidthPx * 1.7777778f;
            offsetBase = (SelectBookConfig.screenHeightPx - heightPxBase) / 2;
            offsetBase = offsetBase * 0.8f;
            if (offsetBase < 0) {
                offsetBase = 0;
            }
            offsetBase += SelectBookConfig.statusBarSpace;
        }
        return offsetBase;
    }
}
