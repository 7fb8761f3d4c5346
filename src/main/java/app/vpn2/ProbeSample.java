/*
 * Mutable holder for one probe's duration, timestamp and status, each zero by default.
 */
package app.vpn2;

public final class ProbeSample {
    public long duration;
    public long timestamp;
    public int status;
}
