/*
 * Shared sizing and default data for the book-selection screens. initSizes reads the display size
 * once and fills every mutable static size from the design dimensions through ScaleUtil; until it
 * runs, those fields are 0 or null. The constant arrays hold the default categories and label
 * names, and labelGroups bundles the label arrays in a fixed order.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class SelectBookConfig {
    public static float screenWidthPx;
    public static float screenHeightPx;
    public static int paddedScreenWidth;
    public static int itemSizeLarge, itemSizeLargeDouble;
    public static int itemSizeMedium, itemSizeMediumDouble;
    public static int itemSizeSmall, itemSizeSmallDouble;
    public static float radius;
    public static float radiusX, radiusY;
    public static int labelHeight;
    public static int coverHeight;
    public static int bannerHeight;
    public static int tinyMargin;
    public static int toolbarHeight;
    public static int statusBarSpace;
    public static int edgeMargin;

    public static float[] hexOffsetX;
    public static float[] hexOffsetY;

    // 根据UI设计图实际像素, 计算各控件在当前屏幕分辨率下的缩放尺寸
    // 其中缩放因子为当前屏幕分辨率 / 设计图分辨率
    public static void initSizes() {
        // 屏幕宽高
        screenHeightPx = DeviceInfor.DisplayHeight();
        screenWidthPx = DeviceInfor.DisplayWidth();
        // The display width plus 100dp, in pixels.
        paddedScreenWidth = DeviceInfor.DisplayWidth() + Util.dipToPixel2(100);
        // Scaled by height: 56 / 640 * 1920 = 168 on a 1920 px tall screen.
        // ScaleUtil.getOffsetBase reads it, so it must be set before that offset is first
        // computed.
        statusBarSpace = ScaleUtil.scaleHeight(56);

        itemSizeLarge = ScaleUtil.scaleWidth(100);
        // A left shift by one doubles the value: 300 becomes 600 on a 1080 px wide screen.
        itemSizeLargeDouble = itemSizeLarge << 1;
        itemSizeMedium = ScaleUtil.scaleWidth(60);
        itemSizeMediumDouble = itemSizeMedium << 1;
        itemSizeSmall = ScaleUtil.scaleWidth(40);
        itemSizeSmallDouble = itemSizeSmall << 1;
        labelHeight = ScaleUtil.scaleWidth(86);
        coverHeight = ScaleUtil.scaleWidth(98);

        bannerHeight = ScaleUtil.scaleWidth(268);
        tinyMargin = ScaleUtil.scaleWidth(7);
        toolbarHeight = ScaleUtil.scaleWidth(44);
        // 屏幕边缘间距
        edgeMargin = ScaleUtil.scaleWidth(35);

        // On a 1080x1920 screen this is 180 - 30 + 120 = 270, and radiusY is then about 210.3.
        radius = itemSizeMedium - ScaleUtil.scaleHeight(10) + itemSizeSmall;
        radiusX = radius;
        radiusY = 0.77894735f * radius;

        // Eight offsets around a center, paired by index with hexOffsetY: index 0 is (0, radius),
        // index 2 is (radiusX, 0), index 4 is (0, -radius), and the odd indexes use radiusY on
        // both axes.
        hexOffsetX = new float[]{0, radiusY, radiusX, radiusY, 0, -radiusY, -radiusX, -radiusY};
        hexOffsetY = new float[]{radius, radiusY, 0, -radiusY, -radius, -radiusY, 0, radiusY};
    }

    // 设计图标准长宽
    public static final float designWidth = 360f;
    public static final float designHeight = 640f;

    public static final float fullScale = 1.0f;
    public static final float scaleHigh = 0.9f;
    public static final float scaleLow = 0.6f;

    /**
     * Converted when the class loads, not in initSizes.
     */
    public static final int defaultPadding = Util.dipToPixel2(50);


    // 默认的类别数据
    public static final int[] typeIds = {8, 4, 1, 16, 2};
    public static final String[] typeTitles = {"漫画", "出版", "男频", "音频", "女频"};
    public static final int[] typeWeights = {436, 78, 1, 5, 3};
    public static final int[] positionIds = {1, 2, 3, 4, 5, 6, 7, 8};

    public static final String[] romanceTags = {"恋爱物语", "热血冒险", "玄幻魔幻", "小说改编", "搞笑日常", "青春校园", "悬疑猎奇", "儿童漫画"};
    /**
     * Has 21 ids, the same count as the 21 names in generalTags.
     */
    public static final int[] generalIds = {1, 2, 3, 4, 5, 6, 7, 8,
            9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    public static final String[] generalTags = {"小说传记", "青春励志", "文学社科",  "少儿亲子", "历史名著",
            "国学养生", "考试教辅", "哲学心理", "两性孕产", "经济管理",  "休闲美食", "外文",
            "医学", "理财", "计算机", "健身时尚", "艺术", "政治军事",  "宗教", "科普", "旅游"};
    public static final int[] idsA = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final String[] cityTags = {"都市", "玄幻仙侠", "悬疑", "历史军事", "科幻", "校园", "游戏竞技", "武侠奇幻"};
    public static final int[] idsB = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final String[] emotionTags = {"现代言情", "古代言情", "惊悚/恐怖", "幻想言情", "青春校园", "推理悬疑", "轻小说", "同人作品"};
    public static final int[] idsC = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final String[] novelTags = {"言情小说", "文学社科", "悬疑推理", "穿越武侠", "都市玄幻", "亲子儿童", "官场商战", "历史军事"};


    /**
     * Raw list of String arrays in the order romance, general, city, novel, emotion; novelTags
     * comes before emotionTags here, unlike the declaration order above.
     */
    public static ArrayList labelGroups = new ArrayList();

    static {
        labelGroups.add(romanceTags);
        labelGroups.add(generalTags);
        labelGroups.add(cityTags);
        labelGroups.add(novelTags);
        labelGroups.add(emotionTags);
    }
}
