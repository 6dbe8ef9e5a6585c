package download;

/**
 * Loads the DRM token of a chapter. No licence server answers here, so every request is refused.
 */
public class DrmTokenHelper {

    /** Returns the token, or null with the reason appended to errorTag. */
    public static byte[] loadToken(int bookId, int chapterId, StringBuilder errorTag) {
        errorTag.append("loadToken refused,bookId=").append(bookId).append(",chapter=").append(chapterId);
        return null;
    }
}
