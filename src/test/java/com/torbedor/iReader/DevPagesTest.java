package com.torbedor.iReader;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.EnvConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.ui.activity.NetworkDiagnoseActivity;
import com.torbedor.iReader.ui.fragment.DgConfigFragment;
import com.torbedor.iReader.ui.fragment.DgViewFragment;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The developer pages: page links to them open only after the quick taps on the diagnosis page;
 * the environment, channel and custom host saved there are kept and applied at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class DevPagesTest {

    @Test
    public void tapsUnlockPagesWhoseSettingsAreKept() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        // do_debug with the NetworkDiagnose action makes the main screen start an activity.
        // Robolectric only records the intent, so the test builds the activity from it.
        new JavascriptAction().do_debug("{\"Action\":\"NetworkDiagnose\"}");
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        NetworkDiagnoseActivity activity = Robolectric.buildActivity(NetworkDiagnoseActivity.class, intent).setup().visible().get();
        NetworkDiagnoseFragment diagnose = (NetworkDiagnoseFragment) activity.getCoverFragmentManager().getTopFragment();

        // While still locked, the jump is refused and the diagnosis fragment stays on top of the
        // cover stack.
        jump("page://DgConfigFragment");
        assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof NetworkDiagnoseFragment);

        View os = diagnose.getView().findViewById(R.id.diagnose_tv_phone_os);
        for (int i = 0; i < 51; i++) {
            os.performClick();
        }
        assertTrue(EnvConfig.enabled);
        jump("page://DgViewFragment");
        assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof DgViewFragment);
        jump("page://DgConfigFragment");
        DgConfigFragment config = (DgConfigFragment) activity.getCoverFragmentManager().getTopFragment();

        String host = "http://127.0.0.1:1";
        View page = config.getView();
        // The formal switch and the more-config tip are clicked before the host and channel fields
        // are filled and committed. Idling afterwards lets the commit finish before URL_BASE_PHP
        // is read.
        page.findViewById(R.id.switch_formal).performClick();
        page.findViewById(R.id.more_config_tip).performClick();
        ((EditText) page.findViewById(R.id.custom_host_edit)).setText(host);
        ((EditText) page.findViewById(R.id.channnel_configure_edit)).setText("dev_channel");
        page.findViewById(R.id.dg_commit).performClick();
        MainScreen.idle(500);
        assertEquals(host, URL.URL_BASE_PHP);

        // The next start reads what was kept.
        URL.URL_BASE_PHP = "";
        // With all three statics blanked, any value they hold after EnvConfig.init can only come
        // from what the commit stored.
        EnvConfig.customHost = "";
        Device.channel = "";
        EnvConfig.init();
        // A stored custom host makes init choose TYPE_THREE and put that host back into
        // URL_BASE_PHP.
        assertEquals(EnvConfig.TypeConstants.TYPE_THREE, EnvConfig.urlType);
        assertEquals(host, URL.URL_BASE_PHP);
        assertEquals("dev_channel", Device.channel);

        // Saved again with the custom host field left empty, the kept host stays.
        jump("page://DgConfigFragment");
        // The jump pushes a new config fragment, so the view is fetched again instead of reusing
        // the earlier page.
        page = ((DgConfigFragment) activity.getCoverFragmentManager().getTopFragment()).getView();
        page.findViewById(R.id.more_config_tip).performClick();
        ((EditText) page.findViewById(R.id.channnel_configure_edit)).setText("dev_channel_2");
        page.findViewById(R.id.dg_commit).performClick();
        MainScreen.idle(500);
        // An empty custom host field leaves the stored host in place, while the channel is
        // replaced by the new text.
        assertEquals(host, URL.URL_BASE_PHP);
        assertEquals("dev_channel_2", Device.channel);
    }

    @Test
    public void aSimulateChannelOutsideTheHostListGivesAnAddressWithItsScheme() throws Exception {
        // The fragment is never attached, so only the presenter's reset and save logic runs here.
        DgConfigPresenter presenter = new DgConfigPresenter(new DgConfigFragment());
        presenter.resetConfig();
        presenter.urlType = EnvConfig.TypeConstants.TYPE_TWO;
        // java.net.URL throws on an address with no scheme, so one assertion checks both that the
        // saved address parses and that its scheme is http.
        presenter.saveConfig("99", "", "", "");
        assertEquals("http", new java.net.URL(URL.URL_BASE_PHP).getProtocol());
    }

    /**
     * The JSON is built by joining strings, so the page argument must not contain quotes. The
     * one-second idle lets the fragment transaction finish before the caller reads the top
     * fragment.
     */
    private static void jump(String page) {
        new JavascriptAction().do_command("{\"Action\":\"commonJump\",\"Data\":{\"url\":\"" + page + "\"}}");
        MainScreen.idle(1000);
    }
}
