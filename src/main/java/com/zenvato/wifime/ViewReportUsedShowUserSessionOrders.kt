package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewReportUsed.showUserSessionOrders() {
    val dataUser: ArrayMap<String, dataUserMikrotik> = withContext(Dispatchers.Default) {
        allDataUser("UserManager")
    }
    ViewReportUsed.allSessionMain1.forEach { list ->
        var profile = ""
        if (allPaymentMain.containsKey(list.key)) {
            // Integer division by 100 truncates: "1550" gives "15". The profile stays empty when
            // the key has no payment.
            profile = (allPaymentMain[list.key]!!.profileUser!!.toInt() / 100).toString()
        }
        seassionLoad(list.value as ArrayList<dataUserMikrotik>, list.key, profile) {
            // Entries without a "UserManager" match are still added, keeping their own point of
            // sale and id.
            if (dataUser.containsKey("${it.name}UserManager")) {
                it.namePointSale =
                    dataUser["${it.name}UserManager"]!!.namePointSale
                it.idUser = dataUser["${it.name}UserManager"]!!.idUser
            }
            allReportData.add(it)
        }
    }

    ViewReportUsed.allReportMain = allReportData
    adapter =
        this.ReportUserAdapter(
            this,
            allReportData
        )
    findViewById<ListView>(R.id.lsViewReport).adapter = adapter
    reportCartBody()
    myDialog.cancel()
}
