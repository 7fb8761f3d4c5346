/*
 * Unchecked start failure that keeps both a message and its cause.
 */
package app.vpn2;

public final class XrayStartException extends IllegalStateException {
    public XrayStartException(String message, Throwable cause) {
        super(message, cause);
    }
}
