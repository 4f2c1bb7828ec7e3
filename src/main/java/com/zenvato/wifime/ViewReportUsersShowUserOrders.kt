package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import com.zenvato.wifime.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewReportUsersShowUserOrders {
    private var viewReportUsers: ViewReportUsers? = null
    constructor(viewReportUsers: ViewReportUsers) {
        this@ViewReportUsersShowUserOrders.viewReportUsers = viewReportUsers
    }

    suspend fun load(){
        // Built off the main thread. Keys are the user name followed by "UserManager".
        var userManager:ArrayMap<String, dataUserMikrotik> = withContext(Dispatchers.Default) {
            viewReportUsers!!.allDataUser("UserManager")
        }
        var allUserMain= viewReportUsers!!.allUserMain
        for(i in 0.. allUserMain.size-1){
            // Elements are edited in place, so every change below also shows in allUserMain.
            var date:dataUserMikrotik= allUserMain.get(i)
            // Users whose bytesOut text is exactly "0" are left out of the report.
            if (date.bytesOut.toString()!="0"){
                if ( viewReportUsers!!.allPaymentMain.containsKey(date.name)){
                    // Integer division by 100 replaces profileUser: "1550" becomes "15".
                    date.profileUser=( viewReportUsers!!.allPaymentMain.get(date.name)!!.profileUser?.toInt()!! /100).toString()
                }

                if (ViewReportUsers.allSessionMain1.containsKey(date.name)) {
                        date.sessionTimeLeft =
                            withContext(Dispatchers.Default) {
                                viewReportUsers!!.seassionLoad(ViewReportUsers.allSessionMain1, date.name.toString())
                            }
                }

                if (userManager.containsKey(date.name+"UserManager")){
                    date.namePointSale=  userManager.get(date.name+"UserManager")!!.namePointSale
                    date.idUser=  userManager.get(date.name+"UserManager")!!.idUser
                }

                viewReportUsers!!.allReportData.add(date)
            }
        }
        ViewReportUsers.allReportMain= viewReportUsers!!.allReportData
        viewReportUsers!!.adapter =
            ViewReportUsers.ReportUserAdapter(
                viewReportUsers!!, viewReportUsers!!,
                viewReportUsers!!.allReportData
            )
        val lsReports =  viewReportUsers!!.findViewById<ListView>(R.id.lsViewReport)
        lsReports.adapter =  viewReportUsers!!.adapter
        viewReportUsers!!.reportCart()
        viewReportUsers!!.reportCart1( viewReportUsers!!.dateAll)
        // The dialog closes only after the adapter and both reports are set up.
        viewReportUsers!!.myDialog.cancel()
    }
}
