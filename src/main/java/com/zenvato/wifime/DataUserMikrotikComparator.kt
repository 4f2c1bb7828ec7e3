/*
 * Picks one field from each of two user records according to numberId (0 name, 1 uptime, 2
 * bytesOut, 3 profileUser, 4 namePointSale, any other value name) and compares the pair.
 */
package com.zenvato.wifime

class DataUserMikrotikComparator(private val numberId: Int) : Comparator<dataUserMikrotik> {
    override fun compare(o: dataUserMikrotik, o1: dataUserMikrotik): Int {
        val key = when(numberId){
            0 -> o.name
            1 -> o.uptime
            2 -> o.bytesOut
            3 -> o.profileUser
            4 -> o.namePointSale
            else -> o.name
        }


        // This block must map numberId the same way as the one above, or the two keys would come
        // from different fields.
        val key1 = when(numberId){
            0 -> o1.name
            1 -> o1.uptime
            2 -> o1.bytesOut
            3 -> o1.profileUser
            4 -> o1.namePointSale
            else -> o1.name
        }



        // compareValues orders a null key before any non-null one; traffic compares as a number.
        if (numberId == 2) return compareValues(key?.toDoubleOrNull(), key1?.toDoubleOrNull())
        // Non-numeric fields compare as text, character by character, so "10" sorts before "9".
        return compareValues(key, key1)
    }

}
