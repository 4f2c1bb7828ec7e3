package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewReportUsed.showUsedHotspotOrders() {
    // Built on Dispatchers.Default; the view work below resumes on the caller's dispatcher.
    val dataUser: ArrayMap<String, dataUserMikrotik> = withContext(Dispatchers.Default) {
        allDataUser("UserHotspot")
    }
    for (user in allUserHotspotData) {
        // Only entries whose sessionTimeLeft holds a "/" are reported; "true" and "false" are
        // skipped.
        if (user.sessionTimeLeft != "true" && user.sessionTimeLeft != "false") {
            if (user.sessionTimeLeft!!.contains("/")) {
                // Bytes to whole megabytes, truncated: 2,500,000 becomes "2".
                user.bytesOut = (user.bytesOut!!.toDouble() / 1000000.0).toInt().toString()
                if (dataUser.containsKey("${user.name}UserHotspot")) {
                    user.namePointSale =
                        dataUser["${user.name}UserHotspot"]!!.namePointSale
                    user.idUser = dataUser["${user.name}UserHotspot"]!!.idUser
                }
                val time = getTimeInt(user.uptime.toString()).split(":")
                var time1 = time[0].toDouble()
                var time2 = 0.0
                time2 += time1
                time1 = 0.0
                // A second part of "h" counts as zero minutes.
                time1 += if (time[1] == "h") 0.0 else time[1].toDouble()
                // Carry whole hours out of the minutes part
                time2 += (time1 / 60).toInt().toDouble()
                time1 -= (time1 / 60).toInt() * 60
                // Both parts stay doubles: 1 and 75 give "2.0:15.0".
                user.uptime = "$time2:$time1"
                allReportData.add(user)
            }
        }
    }

    ViewReportUsed.allReportMain = allReportData
    adapter =
        this.ReportUserAdapter(
            this,
            allReportData
        )
    findViewById<ListView>(R.id.lsViewReport).adapter = adapter
    reportCartHotspot()
    myDialog.cancel()
}
