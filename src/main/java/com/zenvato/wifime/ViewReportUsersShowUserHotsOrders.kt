/*
 * Builds the hotspot usage report: it loads stored user records off the main thread, keeps only
 * hotspot entries whose session field holds a "/" value, rescales their outgoing bytes, merges in
 * point-of-sale data, then publishes the list to the shared report field and the list view.
 */
package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewReportUsersShowUserHotsOrders(private val viewReportUsers: ViewReportUsers) {

    suspend fun load(){

        // Stored records are keyed by user name plus the "UserHotspot" suffix, which the lookups
        // below must reproduce exactly.
        var storedUsers:ArrayMap<String, dataUserMikrotik> = withContext(Dispatchers.Default) {
            viewReportUsers.allDataUser("UserHotspot")
        }

        for(i in 0.. viewReportUsers.allUserHotspotData.size-1){
            var user= viewReportUsers.allUserHotspotData.get(i)
            var status:String=user.sessionTimeLeft.toString()

            // Entries whose session field reads "true" or "false" are skipped; of the rest, only
            // those containing "/" reach the report.
            if (status!=("true")&&  status!=("false")){

                if  (user.sessionTimeLeft!!.contains("/")) {
                    // Overwrites bytesOut in place with whole millions, truncated: "2500000"
                    // becomes 2.5, then "2".
                    user.bytesOut = (user.bytesOut!!.toDouble() / 1000000).toInt().toString()
                    if (storedUsers.containsKey(user.name + "UserHotspot")){
                        user.namePointSale=  storedUsers.get(user.name + "UserHotspot")!!.namePointSale
                        user.idUser=  storedUsers.get(user.name + "UserHotspot")!!.idUser
                    }
                    viewReportUsers.allReportData.add(user)
                }

            }
        }
        // The UI steps run after the withContext call returns, and the dialog is cancelled only
        // once the adapter and both charts are set up.
        ViewReportUsers.allReportMain= viewReportUsers.allReportData
        viewReportUsers.adapter = ViewReportUsers.ReportUserAdapter(viewReportUsers, viewReportUsers, viewReportUsers.allReportData)
        val lsReports =  viewReportUsers.findViewById<ListView>(R.id.lsViewReport)
        lsReports.adapter =  viewReportUsers.adapter
        viewReportUsers.reportCart()
        viewReportUsers.reportCart1( viewReportUsers.dateAll)
        viewReportUsers.myDialog.cancel()
    }
}
