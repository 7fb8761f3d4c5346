package app.vpn2;

import com.renvatro.app.state.ErrorCode;

/** Registered with the service's binder; passes the service's news to the bound activity. */
public final class ConnectionCallback {
    public final VpnServiceConnection owner;

    public ConnectionCallback(VpnServiceConnection owner) {
        this.owner = owner;
    }

    public void onServiceStopped() {
        owner.owner.onServiceStopped();
    }

    public void onError(ErrorCode errorCode, String message) {
        owner.owner.onError(errorCode, message);
    }

    public void onStopped(ErrorCode errorCode, String message) {
        onError(errorCode, message);
        onServiceStopped();
    }
}
