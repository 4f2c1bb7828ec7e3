/*
 * Builds the User Manager session report. Stored users are read on Dispatchers.Default. Each
 * allSessionMain1 entry goes to seassionLoad with a profile taken from allPaymentMain. Its
 * callback adds the stored point of sale and id, then appends the entry to allReportData. The list
 * is then published and bound to lsViewReport, reportCartBody runs, and the dialog is closed.
 */
package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewReportUsed.showUserSessionOrders() {
    val storedUsers: ArrayMap<String, dataUserMikrotik> = withContext(Dispatchers.Default) {
        allDataUser("UserManager")
    }
    ViewReportUsed.allSessionMain1.forEach { entry ->
        var profile = ""
        if (allPaymentMain.containsKey(entry.key)) {
            // Integer division, so a profileUser of 500 gives "5"; without a payment the profile
            // stays empty.
            profile = (allPaymentMain[entry.key]!!.profileUser!!.toInt() / 100).toString()
        }
        seassionLoad(entry.value, entry.key, profile) {
            if (storedUsers.containsKey("${it.name}UserManager")) {
                it.namePointSale =
                    storedUsers["${it.name}UserManager"]!!.namePointSale
                it.idUser = storedUsers["${it.name}UserManager"]!!.idUser
            }
            allReportData.add(it)
        }
    }

    ViewReportUsed.allReportMain = allReportData
    adapter =
        ReportUserAdapter(
            this,
            allReportData
        )
    findViewById<ListView>(R.id.lsViewReport).adapter = adapter
    reportCartBody()
    myDialog.cancel()
}
