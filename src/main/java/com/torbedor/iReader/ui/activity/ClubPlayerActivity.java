package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * Entry of the audio player of an album ("albumId", "reqType"): the player page of the book store
 * plugin.
 */
public class ClubPlayerActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DynamicPluginLauncher.startOnlineActivity(this,
                DynamicPluginLauncher.getDiffKey("pluginwebdiff_freebookstore") + "/ClubPlayerFragment",
                getIntent().getExtras());
        finish();
    }
}
