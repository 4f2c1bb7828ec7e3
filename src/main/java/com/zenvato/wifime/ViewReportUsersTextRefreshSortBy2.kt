package com.zenvato.wifime

class ViewReportUsersTextRefreshSortBy2<T> (private val numberId : Int) : Comparator<T> {
    override fun compare(o: T, r: T): Int  {
        return compareValues(
            when (numberId) {
                0 -> { (o as dataUserMikrotik).name }
                1 -> { (o as dataUserMikrotik).uptime }
                2 -> { (o as dataUserMikrotik).bytesOut }
                3 -> { (o as dataUserMikrotik).profileUser }
                4 -> { (o as dataUserMikrotik).namePointSale }
                else-> { (o as dataUserMikrotik).name }
            } ,
            when (numberId) {
                0 -> { (r as dataUserMikrotik).name }
                1 -> { (r as dataUserMikrotik).uptime }
                2 -> { (r as dataUserMikrotik).bytesOut }
                3 -> { (r as dataUserMikrotik).profileUser }
                4 -> { (r as dataUserMikrotik).namePointSale }
                else-> { (r as dataUserMikrotik).name }
            }
        )
    }
}
