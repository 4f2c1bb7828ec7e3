/*
 * Builds the User Manager usage report from allUserMain. Users with nonzero outgoing bytes get a
 * scaled payment profile, session time from the session map and stored point-of-sale data. They
 * are then appended to the report list that feeds the shared report field, the list view and the
 * charts. The slow lookups run on Dispatchers.Default.
 */
package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewReportUsersShowUserOrders(private val viewReportUsers: ViewReportUsers) {

    suspend fun load(){
        var storedUsers:ArrayMap<String, dataUserMikrotik> = withContext(Dispatchers.Default) {
            viewReportUsers.allDataUser("UserManager")
        }
        var allUserMain= viewReportUsers.allUserMain
        for(i in 0.. allUserMain.size-1){
            var user:dataUserMikrotik= allUserMain.get(i)
            // Users whose bytesOut text is exactly "0" are left out of the report.
            if (user.bytesOut.toString()!="0"){
                if ( viewReportUsers.allPaymentMain.containsKey(user.name)){
                    // Integer division by 100 truncates: a payment profileUser of "1550" is stored
                    // as "15".
                    user.profileUser=( viewReportUsers.allPaymentMain.get(user.name)!!.profileUser!!.toInt() /100).toString()
                }

                if (ViewReportUsers.allSessionMain1.containsKey(user.name)) {
                        // The session lookup runs per user on Dispatchers.Default, so each
                        // matching user suspends once inside the loop.
                        user.sessionTimeLeft =
                            withContext(Dispatchers.Default) {
                                viewReportUsers.seassionLoad(ViewReportUsers.allSessionMain1, user.name.toString())
                            }
                }

                // Keys carry the "UserManager" suffix, matching the type passed to allDataUser
                // above.
                if (storedUsers.containsKey(user.name+"UserManager")){
                    user.namePointSale=  storedUsers.get(user.name+"UserManager")!!.namePointSale
                    user.idUser=  storedUsers.get(user.name+"UserManager")!!.idUser
                }

                viewReportUsers.allReportData.add(user)
            }
        }
        ViewReportUsers.allReportMain= viewReportUsers.allReportData
        viewReportUsers.adapter =
            ViewReportUsers.ReportUserAdapter(
                viewReportUsers, viewReportUsers,
                viewReportUsers.allReportData
            )
        val lsReports =  viewReportUsers.findViewById<ListView>(R.id.lsViewReport)
        lsReports.adapter =  viewReportUsers.adapter
        viewReportUsers.reportCart()
        viewReportUsers.reportCart1( viewReportUsers.dateAll)
        // Closing the dialog is the last step, after the list adapter and both report charts are
        // updated.
        viewReportUsers.myDialog.cancel()
    }
}
