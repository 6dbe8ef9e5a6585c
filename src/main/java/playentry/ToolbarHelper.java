/*
 * Sets or removes the click handler of a listen entry view; a click launches a fragment path
 * inside a plugin through DynamicPluginLauncher with an empty Bundle.
 */
package playentry;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

/**
 * 标题栏的听书入口：点击打开听书播放页
 */
public class ToolbarHelper {

    public static void attach(PlayTrendsView view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches only when the view's context is an Activity; otherwise the click does
                // nothing.
                if (v.getContext() instanceof Activity) {
                    DynamicPluginLauncher.startFragment((Activity) v.getContext(), DynamicPluginLauncher
                            .getPluginPath("pluginwebdiff_freebookstore") + "/ClubPlayerFragment", new Bundle());
                }
            }
        });
    }

    public static void detach(PlayTrendsView view) {
        if (view != null) {
            // Clearing the handler means later clicks launch nothing.
            view.setOnClickListener(null);
        }
    }
}
