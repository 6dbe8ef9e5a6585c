package download;

/**
 * Presets of the chapter pack purchase.
 */
public class PresetSDK {

    /** Fee settings of the catalog window, handed on with a chapter pack request. */
    public static class Config {
    }
}
