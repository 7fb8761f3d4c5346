/*
 * Four fallback choices, with NOTHING first, so its ordinal is zero.
 */
package app.vpn2;

public enum FallbackReason {
    NOTHING,
    BACK_TO_DIRECT,
    OTHER_CDN_LINE,
    OTHER_DIRECT_LINE
}
