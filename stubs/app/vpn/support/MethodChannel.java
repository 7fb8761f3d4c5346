/* Stand-in for the Flutter engine (not served by any registry here): just what this app calls. */
package app.vpn.support;

public final class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, MethodChannelResult result);
    }

    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) messenger.methodHandlers.remove(name);
        else messenger.methodHandlers.put(name, handler);
    }
}
