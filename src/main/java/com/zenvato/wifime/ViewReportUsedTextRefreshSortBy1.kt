package com.zenvato.wifime

import kotlin.comparisons.compareValues

/**
 * Elements must be dataUserMikrotik or the cast throws; an unknown numberId falls back to sorting
 * by name.
 */
class ViewReportUsedTextRefreshSortBy1<T>(private val numberId: Int) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val a1 = a as dataUserMikrotik
        val b1 = b as dataUserMikrotik
        return when (numberId) {
            0 -> compareValues(a1.name, b1.name)
            1 -> compareValues(uptimeMinutes(a1.uptime), uptimeMinutes(b1.uptime))
            2 -> compareValues(a1.bytesOut?.toDoubleOrNull(), b1.bytesOut?.toDoubleOrNull())
            3 -> compareValues(a1.profileUser, b1.profileUser)
            4 -> compareValues(a1.namePointSale, b1.namePointSale)
            else -> compareValues(a1.name, b1.name)
        }
    }
}

// the minutes of an uptime held as "h:m" or as "h ساعة m دقيقة "
internal fun uptimeMinutes(t: String?) = Regex("\\d+").findAll(t.orEmpty()).map { it.value.toDouble() }.toList().let { it.getOrElse(0) { 0.0 } * 60 + it.getOrElse(1) { 0.0 } }
