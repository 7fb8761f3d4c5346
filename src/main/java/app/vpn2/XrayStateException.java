/*
 * Unchecked state error with a message only and no cause.
 */
package app.vpn2;

public final class XrayStateException extends IllegalStateException {
    public XrayStateException(String message) {
        super(message);
    }
}
