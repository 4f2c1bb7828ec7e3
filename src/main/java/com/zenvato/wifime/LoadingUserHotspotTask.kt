/*
 * Fills the hotspot user list once the allUserHotspot fetch returns. Each user's bytesOut is
 * scaled down, and namePointSale and idUser are copied from dataUsers. Then an adapter is bound,
 * the count is shown and the loading dialog is closed. On a null result only the dialog is closed
 * and an error toast is shown.
 */
package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

open class LoadingUserHotspotTask(private val users: ViewDataUsers, private val dataUsers: ArrayMap<String, dataUserMikrotik>, connection: ApiConnection?): dataUserMikrotik.allUserHotspot(connection) {


    override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
        super.onPostExecute(result)
        if (result != null){
            users.allUserHotspotData = result
            for (user in users.allUserHotspotData){
                // Divides by 1000000 and truncates, so "2500000" becomes "2".
                user.bytesOut = (user.bytesOut!!.toDouble()/1000000).toInt().toString()

                // Local records are keyed by name plus "UserHotspot". Users without a match keep
                // no point of sale or id.
                if(dataUsers.containsKey(user.name+ "UserHotspot")){
                    user.namePointSale = dataUsers[user.name+ "UserHotspot"]!!.namePointSale
                    user.idUser = dataUsers[user.name+ "UserHotspot"]!!.idUser

                }
            }
            users.adapter = ViewDataUsers.DataUserAdapter(users, users, users.allUserHotspotData)
            val lsViewData = users.findViewById<ListView>(R.id.lsViewUsers)
            lsViewData.adapter = users.adapter
            users.findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : "+users.allUserHotspotData.size

            users.myDialog.cancel()
        } else {
            users.myDialog.cancel()
            Toast.makeText(users.applicationContext, "هناك خطأ في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
        }
    }
}
