package com.zenvato.wifime

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Adds each accepted record to the shared refs, so the caller reads the totals after allDataReport
 * returns. All instances built by one call share the same refs.
 */
internal class ViewReportUsedReportCartLambda1(private val used: ViewReportUsed, private val allDown: Ref.DoubleRef,
                                               private val allTimeHour: Ref.DoubleRef, private val allTimeMinute: Ref.DoubleRef) : Lambda<Unit>(1), Function1<dataUserMikrotik, Unit> {
    override fun invoke(userData: dataUserMikrotik) {
        // With the sentinel name every record is counted. Otherwise only records whose point of
        // sale matches are counted.
        if (used.namePointSale == "لايوجد") {
            allDown.element += userData.bytesOut!!.toDouble()
            // Uptime must hold at least two colon-separated parts or the indexing throws.
            // "2:30:05" adds 2 hours and 30 minutes, and seconds are dropped.
            val timeUptime = userData.uptime.toString().split(":")
            allTimeHour.element = allTimeHour.element + timeUptime[0].toDouble()
            allTimeMinute.element = allTimeMinute.element + timeUptime[1].toDouble()
            // Uptime is overwritten for display, so splitting it on ":" again would give one part
            // and fail.
            userData.uptime =
                "${timeUptime[0].toInt()} ساعة ${timeUptime[1].toInt()} دقيقة "
            used.allReport.add(userData)
        } else if (userData.namePointSale == used.namePointSale) {
            allDown.element += userData.bytesOut!!.toDouble()
            val timeUptime = userData.uptime.toString().split(":")
            allTimeHour.element = allTimeHour.element + timeUptime[0].toDouble()
            allTimeMinute.element = allTimeMinute.element + timeUptime[1].toDouble()
            userData.uptime =
                "${timeUptime[0].toInt()} ساعة ${timeUptime[1].toInt()} دقيقة "
            used.allReport.add(userData)
        }

    }
}
