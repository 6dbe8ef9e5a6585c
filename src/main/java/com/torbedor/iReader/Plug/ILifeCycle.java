package com.torbedor.iReader.Plug;

import com.torbedor.iReader.app.ui.ActivityBase;

/** A plugin's hooks into the life of every activity. */
public interface ILifeCycle {
    void onCreate(ActivityBase activity);

    void onStart(ActivityBase activity);

    void onResume(ActivityBase activity);

    void onPause(ActivityBase activity);

    void onStop(ActivityBase activity);

    void onDestory(ActivityBase activity);
}
