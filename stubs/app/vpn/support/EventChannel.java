/* Stand-in for the Flutter engine (not served by any registry here): just what this app calls. */
package app.vpn.support;

public final class EventChannel {
    /** Where a stream handler sends its events. */
    public interface EventSink {
        void success(Object event);

        void error(String code, String message, Object details);
    }

    public final BinaryMessenger messenger;
    public final String name;

    /** kind is the codec's number; only the standard codec (0) is used. */
    public EventChannel(BinaryMessenger messenger, String name, int kind) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) messenger.streamHandlers.remove(name);
        else messenger.streamHandlers.put(name, handler);
    }
}
