package com.zenvato.wifime

/**
 * An unknown numberId falls back to sorting by name.
 */
class ViewReportUsedUserManagerComparator(private val numberId: Int) : Comparator<dataUserMikrotik> {
    override fun compare(a: dataUserMikrotik, b: dataUserMikrotik): Int {
        return when (numberId) {
            0 -> compareValues(a.name, b.name)
            1 -> compareValues(uptimeMinutes(a.uptime), uptimeMinutes(b.uptime))
            2 -> compareValues(a.bytesOut?.toDoubleOrNull(), b.bytesOut?.toDoubleOrNull())
            3 -> compareValues(a.profileUser, b.profileUser)
            4 -> compareValues(a.namePointSale, b.namePointSale)
            else -> compareValues(a.name, b.name)
        }
    }
}

// the minutes of an uptime held as "h:m" or as "h ساعة m دقيقة "
internal fun uptimeMinutes(t: String?) = Regex("\\d+").findAll(t.orEmpty()).map { it.value.toDouble() }.toList().let { it.getOrElse(0) { 0.0 } * 60 + it.getOrElse(1) { 0.0 } }
