/*
 * History periods with short labels and millisecond lengths; MAX carries a null duration.
 */
package de.ixmedor.app

internal enum class PortfolioPeriod(val label: String, val durationMs: Long?) {
    DAY("1T", 86_400_000L),
    WEEK("7T", 604_800_000L),
    MONTH("1M", 2_592_000_000L),
    THREE_MONTHS("3M", 7_776_000_000L),
    SIX_MONTHS("6M", 15_552_000_000L),
    MAX("MAX", null)
}
