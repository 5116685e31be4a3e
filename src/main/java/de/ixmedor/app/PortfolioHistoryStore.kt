/*
 * Keeps a time-ordered history of portfolio values as a JSON array in SharedPreferences. load
 * parses the array and drops invalid entries. record either appends a value or replaces the latest
 * one if it is under an hour old. restore merges imported snapshots and marks the newest one as
 * protected. Every write from record clears that mark, and until then the protected entry is never
 * amended.
 */
package de.ixmedor.app

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class PortfolioHistoryStore(
    private val prefs: SharedPreferences
) {
    fun load(): List<PortfolioSnapshot> =
        runCatching {
            // Any parse failure inside runCatching yields an empty list instead of throwing.
            val array = JSONArray(prefs.getString(KEY, "[]") ?: "[]")
            (0 until array.length()).mapNotNull { index ->
                val item = array.optJSONObject(index) ?: return@mapNotNull null
                val timestamp = item.optLong("timestamp")
                val value = item.optDouble("value")
                // Missing fields read as 0 or NaN, so such entries are dropped here.
                if (timestamp > 0 && value.isFinite() && value >= 0.0) {
                    PortfolioSnapshot(timestamp = timestamp, value = value)
                } else null
            }.sortedBy { it.timestamp }
        }.getOrDefault(emptyList())

    fun record(value: Double, now: Long = System.currentTimeMillis()): List<PortfolioSnapshot> {
        if (!value.isFinite() || value < 0.0) return load()
        val snapshots = load().toMutableList()
        val last = snapshots.lastOrNull()
        val protectedTimestamp = prefs.getLong(PROTECTED_TIMESTAMP_KEY, -1L)
        // Recording the protected entry's value again changes nothing, so the protection survives.
        if (last?.timestamp == protectedTimestamp && last.value == value) return snapshots

        // Amending needs an unprotected latest entry, a clock that has not gone backwards, and a
        // gap under one hour. With the last entry at 10:00, a value at 10:30 replaces it, while
        // one at 11:00 appends.
        val canAmendLatest =
            last != null &&
                last.timestamp != protectedTimestamp &&
                now >= last.timestamp &&
                now - last.timestamp < UPDATE_WINDOW_MS
        val safeTimestamp =
            if (canAmendLatest && last != null) last.timestamp
            else maxOf(now, (last?.timestamp ?: 0L) + 1L)
        val snapshot = PortfolioSnapshot(safeTimestamp, value)
        if (canAmendLatest) {
            snapshots[snapshots.lastIndex] = snapshot
        } else {
            snapshots.add(snapshot)
        }
        persist(snapshots)
        return snapshots
    }

    fun restore(imported: List<PortfolioSnapshot>, replace: Boolean): List<PortfolioSnapshot> {
        val merged =
            if (replace) imported
            else (load() + imported)
        val byTimestamp = sortedMapOf<Long, Double>()
        merged
            .filter { it.timestamp > 0 && it.value.isFinite() && it.value >= 0.0 }
            .sortedBy { it.timestamp }
            .forEach { snapshot ->
                var timestamp = snapshot.timestamp
                // A clash with a different value moves to the next free millisecond, so values 1.0
                // and 2.0 at 100 land at 100 and 101. An equal value is merged by putIfAbsent.
                while (byTimestamp.containsKey(timestamp) && byTimestamp[timestamp] != snapshot.value) {
                    // At Long.MAX_VALUE the search stops, and putIfAbsent then keeps the existing
                    // value.
                    if (timestamp == Long.MAX_VALUE) break
                    timestamp++
                }
                byTimestamp.putIfAbsent(timestamp, snapshot.value)
            }
        return byTimestamp.map { PortfolioSnapshot(it.key, it.value) }.also { persist(it, protectLatest = true) }
    }

    fun protectLatest() {
        load().lastOrNull()?.let {
            prefs.edit().putLong(PROTECTED_TIMESTAMP_KEY, it.timestamp).apply()
        }
    }

    private fun persist(snapshots: List<PortfolioSnapshot>, protectLatest: Boolean = false) {
        val array = JSONArray()
        snapshots.forEach { snapshot ->
            array.put(JSONObject().put("timestamp", snapshot.timestamp).put("value", snapshot.value))
        }
        val editor = prefs.edit().putString(KEY, array.toString())
        // Saving without protectLatest always removes the protection mark.
        if (protectLatest && snapshots.isNotEmpty()) {
            editor.putLong(PROTECTED_TIMESTAMP_KEY, snapshots.last().timestamp)
        } else {
            editor.remove(PROTECTED_TIMESTAMP_KEY)
        }
        editor.apply()
    }

    private companion object {
        const val KEY = "portfolio_history_v1"
        const val PROTECTED_TIMESTAMP_KEY = "portfolio_history_imported_latest_v1"
        const val UPDATE_WINDOW_MS = 60 * 60 * 1000L
    }
}
