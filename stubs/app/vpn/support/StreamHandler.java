/* Stand-in for the Flutter engine (not served by any registry here): just what this app calls. */
package app.vpn.support;

public interface StreamHandler {
    void onListen(EventChannel.EventSink sink);

    void onCancel();
}
