package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

public interface IRemoteLoaded {
    void onLoaded(ArrayList results);

    void onError(int statusCode);
}
