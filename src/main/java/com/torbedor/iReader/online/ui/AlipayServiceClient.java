/*
 * Drives a payment through a bound Alipay remote service (IAlixPay) and posts the raw result
 * string to the app as message 613. A caller picks one of two service actions. startPay binds the
 * service when no interface is held. A worker thread then waits on lock until onServiceConnected
 * stores the interface and notifies, registers the callback, calls Pay, and finally unregisters
 * and unbinds. payInProgress refuses new requests while one runs and is cleared on both success
 * and exception. alixPay and payInProgress are shared by the caller thread, the service connection
 * callbacks and the worker.
 */
package com.torbedor.iReader.online.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

public class AlipayServiceClient {

    private static final String ALIPAY_SERVICE_ACTION = "com.alipay.android.app.IAlixPay";
    private static final String ALIPAY_GPHONE_SERVICE_ACTION = "com.eg.android.AlipayGphone.IAlixPay";

    private IAlixPay alixPay;
    /**
     * Set in startPay and cleared by the worker; while it is true, further pay requests return
     * false without starting anything.
     */
    private boolean payInProgress = false;

    private static AlipayServiceClient instance = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            alixPay = null;
        }

        // Runs on the main thread after bindService; storing the interface under lock and then
        // notifying wakes a worker parked in lock.wait.
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                alixPay = IAlixPay.Stub.asInterface(service);
                lock.notify();
            }
        }
    };

    private IRemoteServiceCallback remoteCallback = new IRemoteServiceCallback.Stub() {
        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            return false;
        }

        @Override
        public void payEnd(boolean isOk, String result) throws RemoteException {
        }

        @Override
        public void startActivity(String packageName, String className, int callingPid,
                                  Bundle bundle) throws RemoteException {
            // Lets the remote service open one of its own activities through the app. The named
            // class is started with the given bundle plus the calling pid under CallingPid, and a
            // null bundle is replaced with an empty one first.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            if (bundle == null) {
                bundle = new Bundle();
            }
            try {
                bundle.putInt("CallingPid", callingPid);
                intent.putExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setClassName(packageName, className);
            APP.startActivity(intent);
        }
    };

    /**
     * Monitor for the hand-off between onServiceConnected and the worker thread.
     */
    private Object lock = new Object();

    private AlipayServiceClient() {

    }

    public static final AlipayServiceClient getInstance() {
        if (instance == null)
            instance = new AlipayServiceClient();
        return instance;
    }

    public boolean payWithAlipay(String orderInfo) {
        Intent service = new Intent(ALIPAY_SERVICE_ACTION);
        return startPay(orderInfo, service);
    }

    public boolean payWithGphone(String orderInfo) {
        Intent service = new Intent(ALIPAY_GPHONE_SERVICE_ACTION);
        return startPay(orderInfo, service);
    }

    private boolean startPay(final String orderInfo, Intent service) {
        LOG.E("LOG", "OrderInfo:" + orderInfo);
        // A second request while one is running is refused; the caller learns a started payment's
        // outcome only from message 613.
        if (payInProgress)
            return false;
        payInProgress = true;
        // When an interface is already held, no bind happens and the worker uses it without
        // waiting.
        if (alixPay == null)
            APP.bindService(service, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        new Thread(new Runnable() {
            public void run() {
                try {
                    synchronized (lock) {
                        // Checking for null under the same lock that onServiceConnected uses means
                        // a notify that came first is not missed.
                        if (alixPay == null)
                            lock.wait();
                    }
                    alixPay.registerCallback(remoteCallback);
                    String strRet = alixPay.Pay(orderInfo);
                    // Cleared as soon as Pay returns, before unregistering and unbinding, so a new
                    // request can start from that point.
                    payInProgress = false;
                    alixPay.unregisterCallback(remoteCallback);
                    APP.unbindService(serviceConnection);
                    // Dropping the interface makes the next request bind again.
                    alixPay = null;
                    // The raw result string goes out as message 613; on any exception the same
                    // code carries an empty string instead.
                    APP.sendMessage(613, strRet);
                } catch (Exception e) {
                    payInProgress = false;
                    e.printStackTrace();
                    APP.sendMessage(613, "");
                }

            }
        }).start();
        return true;
    }

}
