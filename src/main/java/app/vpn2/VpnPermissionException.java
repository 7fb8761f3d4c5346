package app.vpn2;

/** The VPN interface can't be established: the user has not given VPN consent. */
public final class VpnPermissionException extends IllegalStateException {
    public VpnPermissionException(String message) {
        super(message);
    }
}
