/* Stand-in for the Flutter engine (not served by any registry here): just what this app calls. */
package app.vpn.support;

/** The reply to one method call. */
public interface MethodChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
