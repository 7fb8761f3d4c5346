package com.renvatro.app.state;

/** State of the VPN service; the value is the status string Flutter receives. */
public enum VpnStatus {
    Stopped("stopped"),
    Starting("starting"),
    Started("started"),
    Stopping("stopping");

    private final String value;

    VpnStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
