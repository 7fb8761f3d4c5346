package com.renvatro.app.state;

import java.util.List;

/** Error and alert codes sent to Flutter on the events channel. */
public enum ErrorCode {
    RequestVPNPermission,
    EmptyConfiguration,
    CreateService,
    StartService;

    public static final List<ErrorCode> ENTRIES = List.of(values());
}
