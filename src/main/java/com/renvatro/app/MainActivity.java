/*
 * Hosts the Flutter UI and connects it to the VPN. configureFlutterEngine registers the event and
 * network plugins and the method-channel handler. onCreate binds to RenvaTroService for its
 * callbacks, and onActivityResult resumes or cancels a start that waited for VPN consent. Errors,
 * alerts and stops become maps posted to Flutter through VpnEventHandler.instance.
 */
package com.renvatro.app;

import android.content.Intent;
import android.os.Bundle;

import app.vpn.NetworkChangeHandler;
import app.vpn.VpnEventHandler;
import app.vpn.VpnMethodHandler;
import app.vpn.support.FlutterActivity;
import app.vpn.support.FlutterEngine;
import app.vpn.support.MethodChannel;
import app.vpn2.VpnServiceConnection;
import app.vpn2.XrayService;

import com.renvatro.app.bg.RenvaTroService;
import com.renvatro.app.state.ErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {
    public VpnServiceConnection serviceConnection;
    public VpnMethodHandler methodHandler;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.addPlugin(new VpnEventHandler());
        flutterEngine.addPlugin(new NetworkChangeHandler());
        // Kept in a field so that onActivityResult can start the service after consent.
        methodHandler = new VpnMethodHandler(this);
        // This channel name has to match the one the Flutter side opens.
        new MethodChannel(flutterEngine.binaryMessenger, "com.renvatro.app/vpn").setMethodCallHandler(methodHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConnection = new VpnServiceConnection(this, this);
        // Flag 0 binds without creating the service, so the connection only forms once the service
        // has been started elsewhere.
        bindService(new Intent(this, RenvaTroService.class), serviceConnection, 0);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate.
        serviceConnection.unbind();
        super.onDestroy();
    }

    /** The answer to the VPN consent dialog continues or refuses the start that waited for it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result for request code 1001 is handled, and only while a start is pending.
        if (requestCode != 1001 || !XrayService.pending) return;
        // pending is cleared first, so a repeated result cannot start the service twice.
        XrayService.pending = false;
        if (resultCode == RESULT_OK) {
            methodHandler.startService();
        } else {
            // A refusal resets the active flag that startVpn set and sends Flutter an alert.
            XrayService.active = false;
            sendAlert(ErrorCode.RequestVPNPermission, "VPN permission denied");
        }
    }

    public void sendAlert(ErrorCode errorCode, String message) {
        sendEvent("alert", errorCode, message);
    }

    public void onError(ErrorCode errorCode, String message) {
        sendEvent("error", errorCode, message);
    }

    public void onServiceStopped() {
        sendEvent("stopped", null, null);
    }

    /** Sends one event to Flutter on the events channel, from the main thread. */
    private void sendEvent(String type, ErrorCode errorCode, String message) {
        VpnEventHandler events = VpnEventHandler.instance;
        // If no events handler is registered, the event is dropped.
        if (events == null) return;
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", type);
        // code and message are added only when there is an error code, so a stopped event carries
        // just its type.
        if (errorCode != null) {
            event.put("code", errorCode.name());
            event.put("message", message);
        }
        // eventSink is read when the posted task runs, because it may change before then.
        events.handler.post(() -> {
            if (events.eventSink != null) events.eventSink.success(event);
        });
    }
}
