// Stand-in for the Alipay app's pay service interface: the service it gives pays nothing and
// answers every order unpaid (status 4000).
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
    String Pay(String orderInfo) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        /**
         * Ignores the binder, returning a local object with a fixed Pay result; AIDL-generated
         * Stubs proxy the remote binder instead.
         */
        public static IAlixPay asInterface(IBinder binder) {
            return new Stub() {
                @Override
                public String Pay(String orderInfo) {
                    return "resultStatus={4000};memo={};result={}";
                }

                @Override
                public void registerCallback(IRemoteServiceCallback callback) {
                }

                @Override
                public void unregisterCallback(IRemoteServiceCallback callback) {
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
