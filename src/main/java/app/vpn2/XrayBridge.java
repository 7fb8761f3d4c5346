/*
 * Wraps the JSON call interface of the RenreNo library and a few Android lookups. invokeApi builds
 * a versioned request and parses the reply, and invokeChecked adds a success check on top. The
 * query helpers catch every Throwable and return a fixed fallback instead of throwing: false, an
 * empty list, "unknown", 0 or -1. getOutboundTags reads the shared XrayService.lastConfigJson
 * instead of calling the library.
 */
package app.vpn2;

import android.content.Context;
import android.provider.Settings;

import com.renvatro.app.ZibApplication;
import app.vpn.AppContexts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import renreNo.RenreNo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class XrayBridge {
    /**
     * Shared instance for reaching the instance methods getBootCount and getLastUpdateTime; the
     * other methods are static.
     */
    public static final XrayBridge INSTANCE = new XrayBridge();

    /**
     * Sends {"apiVersion":3,"method":method}, plus "payload" when one is given; a null payload
     * leaves that key out. The reply text must be a JSON object, or JSONException is thrown.
     */
    public static JSONObject invokeApi(String method, JSONObject payload) throws JSONException {
        JSONObject request = new JSONObject().put("apiVersion", 3).put("method", method);
        if (payload != null) {
            request.put("payload", payload);
        }
        return new JSONObject(RenreNo.invoke(request.toString()));
    }

    /**
     * A missing or false "success" throws IllegalStateException. If the error text is blank, it
     * becomes "<method> failed", e.g. "xrayVersion failed".
     */
    public static JSONObject invokeChecked(String method, JSONObject payload) throws JSONException {
        JSONObject response = invokeApi(method, payload);
        if (!response.optBoolean("success", false)) {
            String error = response.optString("error");
            if (StringsKt.isBlank(error)) {
                error = method.concat(" failed");
            }
            Intrinsics.checkNotNullExpressionValue(error, "ifBlank(...)");
            throw new IllegalStateException(error);
        }
        return response;
    }

    /**
     * A missing data object or running field gives false, and any thrown error is caught and also
     * gives false.
     */
    public static boolean isRunning() {
        Object running;
        try {
            JSONObject data = invokeApi("getXrayState", null).optJSONObject("data");
            running = Boolean.valueOf(data != null && data.optBoolean("running"));
        } catch (Throwable th) {
            running = ResultKt.createFailure(th);
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (running instanceof Result.Failure ? fallback : running);
    }

    public static List<String> getOutboundTags() {
        Object tags;
        try {
            // Throws when lastConfigJson is not valid JSON or has no outbounds array, and the
            // catch below turns that into an empty list.
            JSONArray outbounds = new JSONObject(XrayService.lastConfigJson).getJSONArray("outbounds");
            IntRange range = RangesKt.until(0, outbounds.length());
            ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                // Tags keep the array order, and an outbound without a tag adds an empty string.
                // When nothing throws, the list is as long as the array.
                list.add(outbounds.getJSONObject(iterator.nextInt()).optString("tag"));
            }
            tags = list;
        } catch (Throwable th) {
            tags = ResultKt.createFailure(th);
        }
        List emptyList = CollectionsKt.emptyList();
        if (tags instanceof Result.Failure) {
            tags = emptyList;
        }
        return (List) tags;
    }

    public static boolean probeOutbound(String tag) {
        Object reachable;
        try {
            // Probes through the given outbound with a 6000 ms timeout. A reply without success
            // throws inside invokeChecked and is caught below.
            JSONObject data = invokeChecked("zibProbe", new JSONObject().put("tag", tag).put("url", "https://www.gstatic.com/generate_204").put("timeoutMs", 6000)).optJSONObject("data");
            Integer status = data != null ? new Integer(data.optInt("status")) : null;
            // Only 204 or 200 count as reachable. Status 301, a missing status (read as 0) or a
            // missing data object all give false.
            reachable = (status != null && status.intValue() == 204) || (status != null && status.intValue() == 200);
        } catch (Throwable th) {
            reachable = ResultKt.createFailure(th);
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (reachable instanceof Result.Failure ? fallback : reachable);
    }

    /**
     * Any failure, and any reply without data or version, yields "unknown".
     */
    public static String getVersion() {
        Object version;
        try {
            JSONObject data = invokeChecked("xrayVersion", null).optJSONObject("data");
            version = data != null ? data.optString("version") : null;
        } catch (Throwable th) {
            version = ResultKt.createFailure(th);
        }
        // A null version becomes "" before the blank test picks between "unknown" and the text.
        String text = (String) (version instanceof Result.Failure ? null : version);
        if (text == null) {
            text = "";
        }
        return StringsKt.isBlank(text) ? "unknown" : text;
    }

    /**
     * Reads the global boot_count setting. If it is absent, getInt throws
     * SettingNotFoundException, which is caught and gives 0.
     */
    public int getBootCount() {
        Object count;
        try {
            ZibApplication application = ZibApplication.instance;
            count = Integer.valueOf(Settings.Global.getInt(AppContexts.get().getContentResolver(), "boot_count"));
        } catch (Throwable th) {
            count = ResultKt.createFailure(th);
        }
        Integer fallback = 0;
        return ((Number) (count instanceof Result.Failure ? fallback : count)).intValue();
    }

    /**
     * Returns the app's PackageInfo.lastUpdateTime in milliseconds since the epoch, or -1 if the
     * lookup throws.
     */
    public long getLastUpdateTime() {
        Object updateTime;
        try {
            ZibApplication application = ZibApplication.instance;
            Context context = AppContexts.get();
            updateTime = Long.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime);
        } catch (Throwable th) {
            updateTime = ResultKt.createFailure(th);
        }
        Long fallback = -1L;
        return ((Number) (updateTime instanceof Result.Failure ? fallback : updateTime)).longValue();
    }
}
