package com.zenvato.wifime

/**
 * Adds each accepted record to its totals, so the caller reads them after allDataReport returns.
 * One instance serves every call in one report build.
 */
internal class ViewReportUsedAllProfilesTotals(private val used: ViewReportUsed) : (dataUserMikrotik) -> Unit {
    var allDown = 0.0
    var allTimeHour = 0.0
    var allTimeMinute = 0.0

    override fun invoke(userData: dataUserMikrotik) {
        // With the sentinel name every record is counted. Otherwise only records whose point of
        // sale matches are counted.
        if (used.namePointSale == "لايوجد") {
            allDown += userData.bytesOut!!.toDouble()
            // Uptime must hold at least two colon-separated parts or the indexing throws.
            // "2:30:05" adds 2 hours and 30 minutes, and seconds are dropped.
            val timeUptime = userData.uptime.toString().split(":")
            allTimeHour += timeUptime[0].toDouble()
            allTimeMinute += timeUptime[1].toDouble()
            // Uptime is overwritten for display, so splitting it on ":" again would give one part
            // and fail.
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
