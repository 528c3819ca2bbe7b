/*
 * Holds a voucher code stats event together with its code.
 */
package app.stats

data class StatsWrapperVoucherCode(
    override val statsEvent: StatsEventType,
    val voucherCode: String
) : StatsWrapper()
