package com.zenvato.wifime

import kotlin.comparisons.compareValues

class ViewReportUsedTextRefreshSortBy2<T>(private val numberId: Int) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a1 = a as dataUserMikrotik
        val b1 = b as dataUserMikrotik
        return when (numberId) {
            0 -> compareValues(a1.name, b1.name)
            1 -> compareValues(uptimeMinutes(a1.uptime), uptimeMinutes(b1.uptime))
            // bytesOut and uptime hold strings, so they sort by their numbers: "9" comes before "10".
            2 -> compareValues(a1.bytesOut?.toDoubleOrNull(), b1.bytesOut?.toDoubleOrNull())
            3 -> compareValues(a1.profileUser, b1.profileUser)
            4 -> compareValues(a1.namePointSale, b1.namePointSale)
            else -> compareValues(a1.name, b1.name)
        }
    }
}
