package com.zenvato.wifime

class DataUserMikrotikComparator<T>(private val numberId: Int) : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        // numberId picks the sort key: 0 name, 1 uptime, 2 bytesOut, 3 profileUser, 4
        // namePointSale, any other value name.
        val string = when(numberId){
            0 -> (o as dataUserMikrotik).name
            1 -> (o as dataUserMikrotik).uptime
            2 -> (o as dataUserMikrotik).bytesOut
            3 -> (o as dataUserMikrotik).profileUser
            4 -> (o as dataUserMikrotik).namePointSale
            else -> (o as dataUserMikrotik).name
        }


        val string1 = when(numberId){
            0 -> (o1 as dataUserMikrotik).name
            1 -> (o1 as dataUserMikrotik).uptime
            2 -> (o1 as dataUserMikrotik).bytesOut
            3 -> (o1 as dataUserMikrotik).profileUser
            4 -> (o1 as dataUserMikrotik).namePointSale
            else -> (o1 as dataUserMikrotik).name
        }



        // compareValues orders a null key before any non-null one; traffic compares as a number.
        if (numberId == 2) return compareValues(string?.toDoubleOrNull(), string1?.toDoubleOrNull())
        return compareValues(string, string1)
    }

}
