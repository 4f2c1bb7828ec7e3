/*
 * Sorts user records by the one field that numberId picks when the comparator is made: 0 name, 1
 * uptime, 2 bytesOut, 3 profileUser, 4 namePointSale, and name for any other value.
 */
package com.zenvato.wifime

class ViewReportUsersHotspotComparator(private val numberId : Int) : Comparator<dataUserMikrotik> {
    override fun compare(o: dataUserMikrotik, r: dataUserMikrotik): Int  {
        // compareValues puts null before any value and compares the text by character, so an
        // uptime of "10" sorts before "9".
        return compareValues(
            when (numberId) {
                0 -> { o.name }
                1 -> { o.uptime }
                2 -> { o.bytesOut }
                3 -> { o.profileUser }
                4 -> { o.namePointSale }
                else-> { o.name }
            } ,
            when (numberId) {
                0 -> { r.name }
                1 -> { r.uptime }
                2 -> { r.bytesOut }
                3 -> { r.profileUser }
                4 -> { r.namePointSale }
                else-> { r.name }
            }
        )
    }
}
