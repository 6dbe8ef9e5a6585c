package proxy;

import com.torbedor.net.NetStatusProvider;

/**
 * A registration of the media proxy for remote media: it may fetch only while there is a network.
 */
public class ProxyRegistration {
    private final NetStatusProvider mNetStatus;

    public ProxyRegistration(NetStatusProvider netStatus) {
        mNetStatus = netStatus;
    }

    public boolean isOnline() {
        return mNetStatus.getNetType() != -1;
    }
}
