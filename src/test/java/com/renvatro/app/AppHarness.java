package com.renvatro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.vpn.support.BinaryMessenger;
import app.vpn.support.EventChannel;
import app.vpn.support.MethodChannelResult;
import app.vpn2.XrayService;

import com.renvatro.app.bg.RenvaTroService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays Android and the Dart side around the app: creates MainActivity, starts, binds and stops
 * RenvaTroService when the app asks for it, answers the consent dialog, and records every reply
 * and event in {@link #log}.
 */
public final class AppHarness {
    public static final String VPN = "com.renvatro.app/vpn";
    public static final String EVENTS = "com.renvatro.app/events";
    public static final String NETWORK = "com.renvatro.app/network";

    public final List<String> log = new CopyOnWriteArrayList<>();
    public final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    public ServiceController<RenvaTroService> service;
    /** What the user answers in the consent dialog. */
    public boolean consent = true;

    public AppHarness() {
        // Robolectric lists MainActivity's bind as a started service; Android starts nothing for it.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    public BinaryMessenger messenger() {
        return activity.get().getFlutterEngine().binaryMessenger;
    }

    public void call(String method, Object arguments) {
        messenger().invokeMethod(VPN, method, arguments, new MethodChannelResult() {
            public void success(Object result) { record("reply " + method + ": " + result); }
            public void error(String code, String message, Object details) { record("error " + method + ": " + code + " " + message); }
            public void notImplemented() { record("not implemented: " + method); }
        });
    }

    public void listen(String channel) {
        messenger().listen(channel, new EventChannel.EventSink() {
            public void success(Object event) { record("event " + channel + ": " + event); }
            public void error(String code, String message, Object details) { record("event error " + channel + ": " + code + " " + message); }
        });
    }

    public void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).setPackage("com.renvatro.app"));
    }

    /** Runs the main looper and the services for the given real time, in 10 ms steps. */
    public void waitFor(long millis) {
        long end = System.nanoTime() + millis * 1_000_000;
        long advanced = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            advanced += 10;
            driveAndroid();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.nanoTime() < end);
        // The looper's clock moves at least as far as the time waited, however slow the machine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, millis - advanced)));
    }

    /** Waits until the log has a line containing text, for at most 10 s. */
    public String await(String text) {
        for (int i = 0; i < 1000; i++) {
            for (String line : log) if (line.contains(text)) return line;
            waitFor(10);
        }
        throw new AssertionError("no \"" + text + "\" in " + log);
    }

    /**
     * Runs the main looper until a start in progress has let go of XrayService.startMutex, as the
     * main thread on a device would. Every test that starts the VPN calls it when it ends: the
     * looper is not run after a test, so an unfinished start would keep the mutex for the JVM.
     */
    public void finish() {
        for (int i = 0; XrayService.Companion.getStartMutex().isLocked(); i++) {
            if (i == 1000) throw new AssertionError("the start did not finish; log: " + log);
            waitFor(10);
        }
    }

    private void record(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void driveAndroid() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowActivity.IntentForResult consentDialog = shadowOf(activity.get()).getNextStartedActivityForResult();
        if (consentDialog != null) {
            record("consent dialog: " + (consent ? "accepted" : "refused"));
            if (consent) org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
            shadowOf(activity.get()).receiveResult(consentDialog.intent, consent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        Intent started = app.getNextStartedService();
        if (started != null) {
            if (service == null) {
                service = Robolectric.buildService(RenvaTroService.class, started).create();
                activity.get().serviceConnection.onServiceConnected(
                        new ComponentName(activity.get(), RenvaTroService.class), service.get().onBind(new Intent()));
            }
            service.withIntent(started).startCommand(0, 1);
        }
        Intent stopped = app.getNextStoppedService();
        if (service != null && (stopped != null || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
    }

    /** Resets what one run leaves in process-wide state, so each test starts clean. */
    public static void reset() {
        XrayService.configJson = "";
        XrayService.lastConfigJson = "";
        XrayService.active = false;
        XrayService.pending = false;
        XrayService.instance = null;
        tun.TunBuilderShadow.unavailable = false;
        // TaskDispatcher opens its preferences once per process, so the counters outlive a test.
        app.vpn2.TaskDispatcher.INSTANCE.preferences().edit().clear().commit();
        try {
            renreNo.RenreNo.invoke(new JSONObject().put("apiVersion", 3).put("method", "stopXray").toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
