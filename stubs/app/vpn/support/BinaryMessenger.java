/* Stand-in for the Flutter engine (not served by any registry here): just what this app calls. */
package app.vpn.support;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's messenger. The app registers method and stream handlers by channel name; the Dart
 * side (a test or the start script) calls them through invokeMethod, listen and cancel.
 */
public final class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, StreamHandler> streamHandlers = new HashMap<>();

    public void invokeMethod(String channel, String method, Object arguments, MethodChannelResult result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public void listen(String channel, EventChannel.EventSink sink) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) throw new IllegalStateException("no stream handler on " + channel);
        handler.onListen(sink);
    }

    public void cancel(String channel) {
        StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onCancel();
    }
}
