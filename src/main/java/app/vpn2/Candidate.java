/*
 * Immutable value describing one system network as a selection candidate: the network handle plus
 * three flags for whether it can carry ordinary traffic, whether it is validated and whether it is
 * cellular. NetworkMonitor builds one per network that reports capabilities, then filters and
 * ranks them by these flags. Equality and hashing cover all four fields, so two candidates match
 * only when handle and every flag agree.
 */
package app.vpn2;

import android.net.Network;
import kotlin.jvm.internal.Intrinsics;

public final class Candidate {
    public final Object network;
    public final boolean usable;
    public final boolean validated;
    public final boolean cellular;

    public Candidate(Network network, boolean usable, boolean validated, boolean cellular) {
        this.network = network;
        this.usable = usable;
        this.validated = validated;
        this.cellular = cellular;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Candidate)) return false;
        Candidate otherCandidate = (Candidate) other;
        // The network is compared with a null-safe equals, so two candidates with null networks
        // can still be equal.
        if (!Intrinsics.areEqual(this.network, otherCandidate.network) || this.usable != otherCandidate.usable || this.validated != otherCandidate.validated || this.cellular != otherCandidate.cellular) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object network = this.network;
        int hashCode = network == null ? 0 : network.hashCode();
        // Folds the fields in order network, usable, validated, cellular with multiplier 31; a
        // null network counts as 0. With all flags false (each hashing to 1237):
        // ((0*31+1237)*31+1237)*31+1237 = 1228341.
        return Boolean.hashCode(this.cellular) + ((Boolean.hashCode(this.validated) + ((Boolean.hashCode(this.usable) + (hashCode * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Candidate(network=");
        sb.append(this.network);
        sb.append(", usable=");
        sb.append(this.usable);
        sb.append(", validated=");
        sb.append(this.validated);
        sb.append(", cellular=");
        sb.append(this.cellular);
        sb.append(")");
        return sb.toString();
    }
}
