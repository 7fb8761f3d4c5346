/* Stand-in for the Flutter engine (not served by any registry here): just what this app calls. */
package app.vpn.support;

public interface FlutterPlugin {
    /** What an attached plugin gets from the engine. */
    final class Binding {
        public final BinaryMessenger binaryMessenger;

        public Binding(BinaryMessenger binaryMessenger) {
            this.binaryMessenger = binaryMessenger;
        }
    }

    void onAttachedToEngine(Binding binding);

    void onDetachedFromEngine(Binding binding);
}
