// Stand-in for the native Go core library (renreNo), which cannot be had here. It keeps the
// core's state in static fields and answers the JSON API from it; no Xray runs.
package renreNo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RenreNo {
    public static final String VERSION = "0.0.0-stand-in";

    private static DialerController dialer, listener;
    private static JSONObject config; // the running config; null when stopped
    private static final Map<String, String> overrides = new HashMap<>();
    private static final Map<String, Long> stats = new HashMap<>();
    private static final JSONObject probes = new JSONObject(); // tag -> last probe result
    private static long socketIds;

    private RenreNo() {}

    public static void touch() {}

    public static synchronized void registerDialerController(DialerController c) { dialer = c; }

    public static synchronized void registerListenerController(DialerController c) { listener = c; }

    public static String invoke(String requestJson) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject req = new JSONObject(requestJson);
            if (req.optInt("apiVersion") != 3) throw new Exception("unsupported apiVersion");
            JSONObject p = req.optJSONObject("payload");
            JSONObject data = call(req.optString("method"), p == null ? new JSONObject() : p);
            reply.put("success", true).put("data", data);
        } catch (Exception e) {
            try {
                reply.put("success", false).put("error", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        return reply.toString();
    }

    private static JSONObject call(String method, JSONObject p) throws Exception {
        JSONObject d = new JSONObject();
        if (method.equals("zibProbe")) return d.put("status", probe(p));
        synchronized (RenreNo.class) {
            switch (method) {
                case "runXray":
                    if (config != null) throw new Exception("xray is already running");
                    JSONObject c = new JSONObject(p.optString("xrayJson"));
                    JSONArray out = c.optJSONArray("outbounds");
                    if (out == null || out.length() == 0) throw new Exception("config has no outbounds");
                    config = c;
                    return d;
                case "stopXray":
                    config = null;
                    overrides.clear();
                    return d;
                case "getXrayState":
                    return d.put("running", config != null);
                case "xrayVersion":
                    return d.put("version", VERSION);
                case "zibBalancerInfo":
                    running();
                    String o = overrides.get(p.optString("tag"));
                    return d.put("override", o == null ? "" : o);
                case "zibOverrideBalancer":
                    running();
                    String tag = p.optString("tag"), target = p.optString("target");
                    if (target.isEmpty()) overrides.remove(tag); else overrides.put(tag, target);
                    return d;
                case "zibQueryStats":
                    JSONObject s = new JSONObject();
                    for (Map.Entry<String, Long> e : stats.entrySet()) {
                        if (e.getKey().contains(p.optString("pattern"))) s.put(e.getKey(), e.getValue());
                    }
                    if (p.optBoolean("reset")) stats.keySet().removeIf(k -> s.has(k));
                    return d.put("stats", s);
                case "zibObservatory":
                    running();
                    JSONObject obs = config.optJSONObject("observatory");
                    return d.put("observatory", obs == null ? new JSONObject() : obs)
                            .put("probes", new JSONObject(probes.toString()));
                case "zibMemStats":
                    Runtime r = Runtime.getRuntime();
                    return d.put("alloc", r.totalMemory() - r.freeMemory())
                            .put("sys", r.totalMemory()).put("max", r.maxMemory());
                default:
                    throw new Exception("unknown method");
            }
        }
    }

    private static void running() throws Exception {
        if (config == null) throw new Exception("xray is not running");
    }

    /** TCP connect to the tagged outbound's server; 204 when it answers in time, else 0. */
    private static int probe(JSONObject p) throws Exception {
        String tag = p.optString("tag");
        JSONObject server = null;
        DialerController dc;
        long id;
        synchronized (RenreNo.class) {
            running();
            JSONArray out = config.getJSONArray("outbounds");
            for (int i = 0; i < out.length() && server == null; i++) {
                JSONObject ob = out.optJSONObject(i);
                if (ob == null || !tag.equals(ob.optString("tag"))) continue;
                JSONObject st = ob.optJSONObject("settings");
                JSONArray list = st == null ? null : st.has("vnext") ? st.optJSONArray("vnext") : st.optJSONArray("servers");
                server = list == null ? null : list.optJSONObject(0);
                if (server == null) throw new Exception("outbound " + tag + " has no server");
            }
            if (server == null) throw new Exception("no outbound with tag " + tag);
            stats.merge("probe>>>total", 1L, Long::sum);
            dc = dialer;
            id = ++socketIds;
        }
        long timeout = p.optLong("timeoutMs", 5000);
        boolean ok;
        long start = System.currentTimeMillis();
        try (Socket sock = new Socket()) {
            // Plain Java has no cheap fd number, so the socket's serial number stands for it.
            if (dc != null) dc.protectFd(id);
            sock.connect(new InetSocketAddress(server.optString("address"), server.optInt("port")),
                    (int) Math.max(1, Math.min(timeout, Integer.MAX_VALUE)));
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        synchronized (RenreNo.class) {
            stats.merge(ok ? "probe>>>ok" : "probe>>>failed", 1L, Long::sum);
            probes.put(tag, new JSONObject().put("alive", ok)
                    .put("delayMs", ok ? System.currentTimeMillis() - start : -1));
        }
        return ok ? 204 : 0;
    }
}
