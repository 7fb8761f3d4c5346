package app.vpn2

import android.util.Log
import org.json.JSONObject
import kotlin.math.min

/**
 * Handles server line selection, as well as failover
 * (switching to another line when the current one stops working).
 */
class LineSelector(
    val delayer: suspend (Long) -> Unit,
) {

    companion object {
        // Delays before retrying to switch from a CDN line back to a proxy line:
        // wait 1.5m, then 3m, then 10m
        val retryDelays = listOf(90000L, 180000L, 600000L)
    }

    var currentLine: String? = null

    // The elapsed-realtime clock, read as a Long.
    private fun ElapsedRealtimeFunction() = ElapsedRealtimeFunction.INSTANCE.invoke() as Long
    var cooldown: ProbeSample? = null

    // switch lines - returns if the switch was a success
    suspend fun switchLine(s: String): Boolean {
        val next = chooseProxyLine(null) ?: return false
        // (the override line must not have changed while probing)
        if (getOverrideLine() != s)
            return false
        if (!setOverrideLine(next))
            return false
        cooldown = null
        return true
    }

    /** If the balancer is overriding a CDN or proxy outbound, return its tag. Otherwise, null. */
    fun getOverrideLine() =
        when {
            XrayService.pending -> {
                null
            }
            else -> {
                val sel = try {
                    XrayBridge.invokeChecked("zibBalancerInfo",
                        JSONObject().put("tag", "auto")).optJSONObject("data")
                        ?.optString("override") ?: ""
                } catch (e: Throwable) {
                    null
                }
                // Only CDN ("c~") or proxy ("p~") tags count; no override (""), a failed call or a
                // no physical network all give null.
                if (sel?.startsWith("c~") == true || sel?.startsWith("p~") == true) {
                    sel.takeIf { NetworkMonitor.findActiveNetwork() != null }
                } else null
            }
        }

    /**
     * If a CDN line is in use, periodically try to switch back to a proxy line.
     * If switching does not work, the retries are rate limited
     * (gradually increasing the intervals between them, up to 10m).
     *
     * The current line is probed at most once a minute. If it fails two probes in a row,
     * we look for another working line of the same kind (CDN or proxy) and switch to it.
     * If none is found, probing is paused for 5m.
     */
    suspend fun chooseLine(): FallbackReason {
        val failTimeCheck = 60000L
        val nodataTimeCheck = 300000L
        val switchTimeCheckAfterFailure = 60000L       // should be >= failtimeCheck

        val s = getOverrideLine()
        if (s == null || s != currentLine) {
            // The override line has changed (or disappeared): start over.
            cooldown = null
            currentLine = s
            if (s == null)
                return FallbackReason.NOTHING
        }
        val c = cooldown ?: run {
            val now = ElapsedRealtimeFunction()
            ProbeSample().apply {
                // A newly seen line waits 90 s before its first switch-back attempt and 60 s
                // before its first probe.
                timestamp = retryDelays[0] + now
                duration = now + switchTimeCheckAfterFailure
            }
        }.also { cooldown = it }
        if (s.startsWith("c~")) {
            if (ElapsedRealtimeFunction() >= c.timestamp) {
                val ok = switchLine(s)
                if (ok)
                    return FallbackReason.BACK_TO_DIRECT
                // status is bumped before indexing and capped at the last entry, so if it was 0
                // the next retry waits retryDelays[1] = 180000 ms, and every later failure waits
                // 600000 ms.
                c.timestamp = ElapsedRealtimeFunction() +
                        retryDelays[min(++c.status, retryDelays.size-1)]
            }
        }
        if (ElapsedRealtimeFunction() < c.duration) return FallbackReason.NOTHING
        // The next probe time is set before probing, so even a passing line is probed at most once
        // per failTimeCheck.
        c.duration = ElapsedRealtimeFunction() + failTimeCheck
        // A line counts as broken only after two failed probes in a row; a single pass returns
        // early.
        if (XrayBridge.probeOutbound(s)) return FallbackReason.NOTHING
        if (XrayBridge.probeOutbound(s)) return FallbackReason.NOTHING
        val s2 =
            if (s.startsWith("c~")) {
                val ok = switchLine(s)
                if (ok)
                    return FallbackReason.BACK_TO_DIRECT
                // If the current line whose connection has broken is CDN,
                // test other CDN lines.
                var s2: String? = null
                for (tag in XrayBridge.getOutboundTags()) {
                    if (tag.startsWith("c~") && tag != s) {
                        if (XrayBridge.probeOutbound(tag)) {
                            s2 = tag
                            break
                        }
                    }
                }
                // Probing suspends, so the override may have been changed elsewhere meanwhile; it
                // is only replaced if it still equals s.
                if (s2 != null && getOverrideLine() == s && setOverrideLine(s2)) {    // has not changed since
                    return FallbackReason.OTHER_CDN_LINE
                }
                // No other CDN line passed or took, so probing pauses for nodataTimeCheck (5 m).
                c.duration = ElapsedRealtimeFunction() + nodataTimeCheck
                return FallbackReason.NOTHING
            } else chooseProxyLine(s) ?: run {
                c.duration = ElapsedRealtimeFunction() + nodataTimeCheck
                return FallbackReason.NOTHING
            }
        if (getOverrideLine() == s && setOverrideLine(s2)) {    // has not changed since
            return FallbackReason.OTHER_DIRECT_LINE
        }
        c.duration = ElapsedRealtimeFunction() + nodataTimeCheck
        return FallbackReason.NOTHING
    }

    // Overrides the target line of the balancer; returns false if the core refused the change
    fun setOverrideLine(s: String): Boolean {
        try {
            XrayBridge.invokeChecked("zibOverrideBalancer",
                           JSONObject().put("tag", "auto").put("target", s))
        } catch (e: Throwable) {
            Log.w("A/XrayService", "could not change the line: ${e.message}")
            return false
        }
        // currentLine follows the override only once the core took it.
        currentLine = s
        return true
    }

    /**
     * Probes all proxy lines except [skip], waits 3 seconds and probes the working ones again.
     *
     * Returns the first line that passed both probes and is listed in the observatory's
     * subject selector, or else the first line that passed both probes,
     * or null if no line passed.
     *
     * "" is returned if [skip] is null and all preferred proxy lines passed.
     */
    suspend fun chooseProxyLine(skip: String?): String? {
        val p = XrayBridge.getOutboundTags().filter { it.startsWith("p~") }

        val selector = try {
            val subjects = JSONObject(XrayService.lastConfigJson).getJSONObject("observatory")
                    .getJSONArray("subjectSelector")
            (0 until subjects.length()).map { subjects.getString(it) }
        } catch (e: Throwable) {
            null
        }
        // Preferred lines: those named in the subject selector, unless it selects every proxy line
        val item = if (selector != null && !selector.contains("p~"))
            p.filter { selector.contains(it) } else p
        val p2 = XrayBridge.getOutboundTags()
                .filter {
                    it.startsWith("p~") && it != skip && XrayBridge.probeOutbound(it)
                 }

        if (p2.isEmpty())
            return null

        delayer(3000L)        // probe the working lines once more after a while
        var p3 = p2.filter { XrayBridge.probeOutbound(it) }

        if (p3.isEmpty())
            return null

        // When not skipping any line and every preferred line passed, "" is returned instead of a
        // tag.
        if (skip == null && item.isNotEmpty() && p3.containsAll(item)) {
            return ""
        }

        // Among lines that passed both probes, preferred ones win; otherwise the first in
        // outboundTags order.
        return p3.firstOrNull { item.contains(it) } ?: p3.first()
    }
}
