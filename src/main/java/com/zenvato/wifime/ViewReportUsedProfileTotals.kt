/*
 * Serves as a callback applied to one record at a time, keeping a record when no point-of-sale
 * filter is set (the value "لايوجد") or when its namePointSale matches. A kept record adds its
 * bytesOut to allDown and its uptime hours and minutes to separate sums, has its uptime rewritten
 * as a label, and is appended to used.allReport.
 */
package com.zenvato.wifime

/**
 * Same per-record accumulation, used when a profile filter is active. One instance keeps the
 * totals of every call in one report build.
 */
internal class ViewReportUsedProfileTotals(private val used: ViewReportUsed) : (dataUserMikrotik) -> Unit {
    var allDown = 0.0
    var allTimeHour = 0.0
    var allTimeMinute = 0.0

    override fun invoke(userData: dataUserMikrotik) {
        if (used.namePointSale == "لايوجد") {
            allDown += userData.bytesOut!!.toDouble()
            val timeUptime = userData.uptime.toString().split(":")
            allTimeHour += timeUptime[0].toDouble()
            // Minutes are summed without carrying, e.g. 0:45 plus 0:30 gives 75, which the caller
            // later splits.
            allTimeMinute += timeUptime[1].toDouble()
            // The rewritten label has no colon, so each record must pass through only once; a
            // second split would lack index 1.
            userData.uptime =
                "${timeUptime[0].toInt()} ساعة ${timeUptime[1].toInt()} دقيقة "
            used.allReport.add(userData)
        } else if (userData.namePointSale == used.namePointSale) {
            allDown += userData.bytesOut!!.toDouble()
            val timeUptime = userData.uptime.toString().split(":")
            allTimeHour += timeUptime[0].toDouble()
            allTimeMinute += timeUptime[1].toDouble()
            userData.uptime =
                "${timeUptime[0].toInt()} ساعة ${timeUptime[1].toInt()} دقيقة "
            used.allReport.add(userData)
        }
    }
}
