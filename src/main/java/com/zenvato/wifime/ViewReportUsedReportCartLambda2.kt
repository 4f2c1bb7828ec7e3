package com.zenvato.wifime

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Same per-record accumulation, used when a profile filter is active. The refs are shared across
 * every call in one report build.
 */
internal class ViewReportUsedReportCartLambda2(private val used: ViewReportUsed, private val allDown: Ref.DoubleRef,
                                               private val allTimeHour: Ref.DoubleRef, private val allTimeMinute: Ref.DoubleRef) : Lambda<Unit>(1), Function1<dataUserMikrotik, Unit> {
    override fun invoke(userData: dataUserMikrotik) {
        // The sentinel point-of-sale name accepts every record. Any other name accepts only
        // records with an equal namePointSale.
        if (used.namePointSale == "لايوجد") {
            allDown.element += userData.bytesOut!!.toDouble()
            // "1:05" parses to 1 hour plus 5 minutes. A value without a colon makes index 1 throw.
            val timeUptime = userData.uptime.toString().split(":")
            allTimeHour.element = allTimeHour.element + timeUptime[0].toDouble()
            allTimeMinute.element = allTimeMinute.element + timeUptime[1].toDouble()
            // The record keeps this display text afterwards, so it can't be parsed as H:M again.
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
