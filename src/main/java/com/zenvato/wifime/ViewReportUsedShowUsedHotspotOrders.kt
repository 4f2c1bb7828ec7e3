/*
 * Builds the hotspot usage report. Stored hotspot users are read on Dispatchers.Default. Each
 * entry of allUserHotspotData whose sessionTimeLeft contains "/" is converted, given its stored
 * point of sale and id, and appended to allReportData. The list is then published as allReportMain
 * and bound to lsViewReport. reportCartHotspot runs after that, and the dialog is closed last.
 */
package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewReportUsed.showUsedHotspotOrders() {
    val storedUsers: ArrayMap<String, dataUserMikrotik> = withContext(Dispatchers.Default) {
        allDataUser("UserHotspot")
    }
    for (user in allUserHotspotData) {
        if (user.sessionTimeLeft != "true" && user.sessionTimeLeft != "false") {
            if (user.sessionTimeLeft!!.contains("/")) {
                // Truncating division, so 2,500,000 becomes "2".
                user.bytesOut = (user.bytesOut!!.toDouble() / 1000000.0).toInt().toString()
                if (storedUsers.containsKey("${user.name}UserHotspot")) {
                    user.namePointSale =
                        storedUsers["${user.name}UserHotspot"]!!.namePointSale
                    user.idUser = storedUsers["${user.name}UserHotspot"]!!.idUser
                }
                val time = getTimeInt(user.uptime.toString()).split(":")
                var hours = time[0].toDouble()
                // An "h" in the minutes slot counts as zero minutes.
                var mins = if (time[1] == "h") 0.0 else time[1].toDouble()
                // Carry whole hours out of the minutes part
                hours += (mins / 60).toInt().toDouble()
                mins -= (mins / 60).toInt() * 60
                // Both parts stay Double, so 1 hour and 130 minutes become "3.0:10.0".
                user.uptime = "$hours:$mins"
                allReportData.add(user)
            }
        }
    }

    ViewReportUsed.allReportMain = allReportData
    adapter =
        ReportUserAdapter(
            this,
            allReportData
        )
    findViewById<ListView>(R.id.lsViewReport).adapter = adapter
    reportCartHotspot()
    myDialog.cancel()
}
