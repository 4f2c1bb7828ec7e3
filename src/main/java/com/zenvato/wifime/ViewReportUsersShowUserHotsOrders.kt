package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import com.zenvato.wifime.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewReportUsersShowUserHotsOrders {
    private var viewReportUsers: ViewReportUsers? = null
    constructor(viewReportUsers: ViewReportUsers) {
        this@ViewReportUsersShowUserHotsOrders.viewReportUsers = viewReportUsers
    }

    suspend fun load(){

        // Built off the main thread. Keys are the user name followed by "UserHotspot", matching
        // the lookup below.
        var userManager:ArrayMap<String, dataUserMikrotik> = withContext(Dispatchers.Default) {
            viewReportUsers!!.allDataUser("UserHotspot")
        }

        for(i in 0.. viewReportUsers!!.allUserHotspotData.size-1){
            var date= viewReportUsers!!.allUserHotspotData.get(i)
            var status:String=date.sessionTimeLeft.toString()

            // Entries whose session value reads "true" or "false" are skipped, and only values
            // containing "/" reach the report.
            if (status!=("true")&&  status!=("false")){

                if  (date.sessionTimeLeft!!.contains("/")) {
                    // Converts to whole millions, truncating: "2500000" becomes "2". This edits
                    // the entry itself, not a copy.
                    date.bytesOut = (date.bytesOut!!.toDouble() / 1000000).toInt().toString()
                    if (userManager.containsKey(date.name + "UserHotspot")){
                        date.namePointSale=  userManager.get(date.name + "UserHotspot")!!.namePointSale
                        date.idUser=  userManager.get(date.name + "UserHotspot")!!.idUser
                    }
                    viewReportUsers!!.allReportData.add(date)
                }

            }
        }
        // Both names now refer to the same list object.
        ViewReportUsers.allReportMain= viewReportUsers!!.allReportData
        viewReportUsers!!.adapter = ViewReportUsers.ReportUserAdapter(viewReportUsers!!, viewReportUsers!!, viewReportUsers!!.allReportData)
        val lsReports =  viewReportUsers!!.findViewById<ListView>(R.id.lsViewReport)
        lsReports.adapter =  viewReportUsers!!.adapter
        viewReportUsers!!.reportCart()
        viewReportUsers!!.reportCart1( viewReportUsers!!.dateAll)
        viewReportUsers!!.myDialog.cancel()
    }
}
