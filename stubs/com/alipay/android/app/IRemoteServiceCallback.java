// Stand-in for the Alipay app's pay service callback interface (the stand-in service never calls
// it).
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
    boolean isHideLoadingScreen() throws RemoteException;

    void payEnd(boolean isOk, String result) throws RemoteException;

    void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
