/*
 * Drives MainActivity through AppHarness: each test sends method-channel calls or listens on an
 * event channel, lets the harness run the looper and any service, and checks the logged replies
 * and events. setUp clears process-wide state and builds a fresh harness; tearDown runs the looper
 * until no start holds the start mutex. Two tests swap in shadows or hand-built networks: one
 * makes VpnService.prepare throw, another feeds network callbacks itself.
 */
package com.renvatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import app.vpn2.ServiceBinder;
import app.vpn2.XrayService;

import com.renvatro.app.state.ErrorCode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Map;

/** The Flutter calls and event channels, through MainActivity and the stand-in messenger. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One outbound tagged p~1; runCore runs it, and the status test expects it echoed back by
     * initXrayLauncher.
     */
    private static final String CONFIG = "{\"outbounds\":[{\"tag\":\"p~1\"}]}";
    private AppHarness app;

    @Before
    public void setUp() {
        AppHarness.reset();
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Starts the core directly with an apiVersion 3 runXray request, without RenvaTroService, and
     * sets lastConfigJson so status calls see this config.
     */
    private void runCore() throws Exception {
        renreNo.RenreNo.invoke(new JSONObject().put("apiVersion", 3).put("method", "runXray")
                .put("payload", new JSONObject().put("xrayJson", CONFIG)).toString());
        XrayService.lastConfigJson = CONFIG;
    }

    @Test
    public void permissionRequestShowsTheDialogOnlyWithoutConsent() {
        app.call("requestPermission", null);
        app.await("reply requestPermission: true");
        ShadowActivity.IntentForResult dialog = shadowOf(app.activity.get()).getNextStartedActivityForResult();
        // Without consent the call replies true and opens the consent dialog with request code
        // 1001.
        assertEquals(1001, dialog.requestCode);

        // A null prepare result means consent is already given: the call then replies false and
        // opens no dialog.
        ShadowVpnService.setPrepareResult(null);
        app.call("requestPermission", null);
        app.await("reply requestPermission: false");
        assertNull(shadowOf(app.activity.get()).getNextStartedActivityForResult());
    }

    /**
     * Replaces VpnService.prepare so every call throws; the exception's message reaches Flutter as
     * the alert's message while the call replies false.
     */
    @Implements(VpnService.class)
    public static class FailingPrepare {
        @Implementation
        protected static Intent prepare(Context context) {
            throw new IllegalStateException("no VPN here");
        }
    }

    @Test
    @Config(shadows = FailingPrepare.class)
    public void aFailingPermissionRequestBecomesAnAlert() {
        app.listen(AppHarness.EVENTS);
        app.call("requestPermission", null);
        app.await("reply requestPermission: false");
        app.await("{type=alert, code=RequestVPNPermission, message=no VPN here}");
    }

    @Test
    public void refusedConsentRefusesTheWaitingStartWithAnAlert() {
        // The harness refuses the dialog when it appears; the waiting start then ends with a
        // RequestVPNPermission alert, never sets XrayService.active and leaves no service built.
        app.consent = false;
        app.listen(AppHarness.EVENTS);
        app.call("startVpn", Map.of("config", CONFIG));
        app.await("consent dialog: refused");
        assertTrue(app.await("type=alert").contains("code=" + ErrorCode.RequestVPNPermission));
        assertFalse(XrayService.active);
        assertNull(app.service);
    }

    @Test
    public void statusCallsReportIdleStateAndVersion() throws Exception {
        app.call("checkVpnStatus", null);
        app.call("getVpnState", null);
        app.call("initXrayLauncher", null);
        app.call("getXrayVersion", null);
        app.await("reply checkVpnStatus: true");
        app.await("reply getVpnState: stopped");
        // The trimmed newline adds nothing, so this matches the reply for the empty lastConfigJson
        // left by reset, or any other initXrayLauncher reply.
        app.await("reply initXrayLauncher: \n".trim());
        app.await("reply getXrayVersion: 0.0.0-stand-in");
        // Clearing the log keeps the awaits below from matching the idle replies above.
        app.log.clear();

        runCore();
        app.call("checkVpnStatus", null);
        app.call("getVpnState", null);
        app.call("initXrayLauncher", null);
        // With the core running, the idle check turns false, the state reads started and
        // initXrayLauncher returns the config in lastConfigJson.
        app.await("reply checkVpnStatus: false");
        app.await("reply getVpnState: started");
        app.await("reply initXrayLauncher: " + CONFIG);
    }

    @Test
    public void idleCheckIsFalseWhileTheServiceIsActive() {
        // The active flag alone, with no core run, makes the idle check false.
        XrayService.active = true;
        app.call("checkVpnStatus", null);
        app.await("reply checkVpnStatus: false");
    }

    @Test
    public void startStatisticsAreClearedOnceRead() {
        app.listen(AppHarness.EVENTS);
        // An empty config fails the start with EmptyConfiguration and counts once in vpnFailed.
        app.call("startVpn", Map.of("config", ""));
        app.await("code=EmptyConfiguration");
        app.call("fetchMobileStartStats", null);
        assertTrue(app.await("reply fetchMobileStartStats").contains("vpnFailed=1"));
        app.log.clear();
        // The first fetch cleared the counters, so this one reads vpnFailed=0.
        app.call("fetchMobileStartStats", null);
        assertTrue(app.await("reply fetchMobileStartStats").contains("vpnFailed=0"));
    }

    @Test
    public void coreApiPassesAllowedCommandsOnly() throws Exception {
        runCore();
        // getXrayState is passed to the core and its JSON answer returned as a string; runXray
        // through invokeApi is refused with NOT_ALLOWED.
        app.call("invokeApi", Map.of("method", "getXrayState"));
        app.await("reply invokeApi: {\"success\":true,\"data\":{\"running\":true}}");
        app.call("invokeApi", Map.of("method", "runXray", "payload", Map.of("xrayJson", CONFIG)));
        app.await("error invokeApi: NOT_ALLOWED");
        // An unknown method gets notImplemented, not an error.
        app.call("noSuchCall", null);
        app.await("not implemented: noSuchCall");
    }

    @Test
    public void serviceNewsReachesFlutterWhileBoundAndNotAfterDestroy() {
        app.listen(AppHarness.EVENTS);
        // A binder built with no service, handed to the activity as if the service had bound; the
        // activity's listener on it relays the calls below as events.
        ServiceBinder binder = new ServiceBinder(null);
        app.activity.get().serviceConnection.onServiceConnected(null, binder);
        binder.forEachListener(callback -> {
            callback.onError(ErrorCode.StartService, "boom");
            callback.onServiceStopped();
            // A Java lambda for a Kotlin function type must return Unit explicitly.
            return kotlin.Unit.INSTANCE;
        });
        app.await("{type=error, code=StartService, message=boom}");
        app.await("{type=stopped}");
        // Destroying the activity removes every listener it put on the binder, so later service
        // news has no route to Flutter.
        app.activity.pause().stop().destroy();
        assertTrue(binder.listeners.isEmpty());
    }

    @Test
    public void networkChangesAreCoalescedAndSentWhenThePhysicalNetworkChanged() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Drops Robolectric's default networks so only the ones built here can be chosen.
        shadowOf(manager).clearAllNetworks();
        Network wifi = useNetwork(manager, 100);
        app.listen(AppHarness.NETWORK);
        // The first registered network callback is the one driven by hand below.
        ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();

        // A callback that leaves the chosen physical network unchanged sends nothing, even after
        // 1700 ms.
        callback.onAvailable(wifi);
        app.waitFor(1700);
        assertTrue(app.log.isEmpty());

        shadowOf(manager).removeNetwork(wifi);
        Network cellular = useNetwork(manager, 101);
        // onLost and onAvailable back to back make one change: a single event arrives within 1700
        // ms, with ipv6 false since no link properties were set.
        callback.onLost(wifi);
        callback.onAvailable(cellular);
        app.waitFor(1700);
        assertEquals(1, app.log.size());
        assertEquals("event " + AppHarness.NETWORK + ": {connected=true, ipv6=false}", app.log.get(0));
    }

    /**
     * Registers a connected wifi NetworkInfo and capabilities 12, 13, 15 and 16, so the network
     * counts as usable; no transport type is set on the capabilities.
     */
    private static Network useNetwork(ConnectivityManager manager, int id) {
        Network network = ShadowNetwork.newInstance(id);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int capability : new int[] {12, 13, 15, 16}) shadowOf(caps).addCapability(capability);
        shadowOf(manager).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(manager).setNetworkCapabilities(network, caps);
        return network;
    }
}
