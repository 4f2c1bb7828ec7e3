/*
 * Orders report records by the column numberId selects: 0 name, 1 uptime through uptimeMinutes, 2
 * bytesOut as a number, 3 profileUser, 4 point of sale, and any other value falls back to name.
 * compareValues sorts nulls, including non-numeric bytesOut, first.
 */
package com.zenvato.wifime

class ViewReportUsedHotspotComparator(private val numberId: Int) : Comparator<dataUserMikrotik> {
    override fun compare(a: dataUserMikrotik, b: dataUserMikrotik): Int {
        return when (numberId) {
            0 -> compareValues(a.name, b.name)
            1 -> compareValues(uptimeMinutes(a.uptime), uptimeMinutes(b.uptime))
            // bytesOut and uptime hold strings, so they sort by their numbers: "9" comes before "10".
            2 -> compareValues(a.bytesOut?.toDoubleOrNull(), b.bytesOut?.toDoubleOrNull())
            3 -> compareValues(a.profileUser, b.profileUser)
            4 -> compareValues(a.namePointSale, b.namePointSale)
            else -> compareValues(a.name, b.name)
        }
    }
}
