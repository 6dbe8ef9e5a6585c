package styles;

import com.torbedor.iReader.R;

/**
 * Attribute sets of the app's own views (declared in uifw_values.xml).
 */
public class PluginStyles {
    public static class SeekbarStyleable {
        /** background, subject color, value color, subject text */
        public static final int[] pluginAttrs = R.styleable.uifw_PluginView;
        /** theme background */
        public static final int[] mX = R.styleable.uifw_ThemeView;
        /** background drawable */
        public static final int[] compatRelativeLayoutAttrs = R.styleable.uifw_CompatRelativeLayout;
        /** text color, text size */
        public static final int[] compatTextViewAttrs = R.styleable.uifw_CompatTextView;
    }
}
