package video;

import android.content.Context;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Prepares what video playback needs: the directory the played videos are cached in.
 */
public class VideoEnvironment {

    public static void init(Context context) {
        FILE.createDir(PATH.getCacheDir() + "video/");
    }
}
