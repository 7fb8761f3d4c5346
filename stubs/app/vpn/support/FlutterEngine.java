/* Stand-in for the Flutter engine (not served by any registry here): just what this app calls. */
package app.vpn.support;

import java.util.ArrayList;
import java.util.List;

/** Holds the messenger and the attached plugins. */
public final class FlutterEngine {
    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
    private final FlutterPlugin.Binding binding = new FlutterPlugin.Binding(binaryMessenger);
    private final List<FlutterPlugin> plugins = new ArrayList<>();

    public void addPlugin(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
