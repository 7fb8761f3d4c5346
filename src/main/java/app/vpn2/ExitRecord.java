/*
 * Immutable value record of one process exit (pid, timestamp and reason), compared field by field.
 */
package app.vpn2;

public final class ExitRecord {
    public final int pid;
    public final long timestamp;
    public final int reason;

    /**
     * Arguments come as timestamp, pid, reason, which is not the field order, so swapping pid and
     * reason still compiles.
     */
    public ExitRecord(long timestamp, int pid, int reason) {
        this.pid = pid;
        this.timestamp = timestamp;
        this.reason = reason;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExitRecord)) {
            return false;
        }
        ExitRecord exitRecord = (ExitRecord) obj;
        return this.pid == exitRecord.pid && this.timestamp == exitRecord.timestamp && this.reason == exitRecord.reason;
    }

    public final int hashCode() {
        // Standard 31-multiplier mix: pid 1, timestamp 2 and reason 3 give (31 + 2) * 31 + 3 =
        // 1026.
        int pidHash = Integer.hashCode(this.pid) * 31;
        int timestampHash = (Long.hashCode(this.timestamp) + pidHash) * 31;
        return Integer.hashCode(this.reason) + timestampHash;
    }

    public final String toString() {
        return "Record(pid=" + this.pid + ", timestamp=" + this.timestamp + ", reason=" + this.reason + ')';
    }
}
