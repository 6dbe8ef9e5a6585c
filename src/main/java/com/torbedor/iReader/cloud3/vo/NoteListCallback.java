package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

public interface NoteListCallback {
    void onLoaded(ArrayList result);

    void onFailed(int result);
}
