package resume;

import com.torbedor.iReader.app.APP;

/**
 * Work to redo whenever one of the app's pages comes back to the front.
 */
public class ResumeHandler {
    public static void onActivityResumed() {
        // Web view timers paused while a page was swiped or left are running again.
        APP.resumeWebViewTimers();
    }
}
