package com.zenvato.wifime

import android.os.AsyncTask
import android.util.ArrayMap
import android.widget.TextView
import me.legrange.mikrotik.ApiConnection

/**
 * Lists the User Manager users that the options screen loaded, each with the point of sale and
 * idUser of its stored row in dataUsers, matched by name + "UserManager".
 */
@Suppress("DEPRECATION")
open class AllUsersTask(private val users: ViewDataUsers, allPaymentMain: ArrayMap<String, dataUserMikrotik>, allUserEndUsers: ArrayMap<String, dataUserMikrotik>, private val dataUsers: ArrayMap<String, dataUserMikrotik>, connection: ApiConnection?, adminSystem: String, adminUserManager: String) :
    AsyncTask<Unit, Unit, ArrayList<dataUserMikrotik>>() {
    override fun doInBackground(vararg params: Unit): ArrayList<dataUserMikrotik> {
        for (user in users.allUserData) {
            if (dataUsers.containsKey(user.name + "UserManager")) {
                user.namePointSale = dataUsers[user.name + "UserManager"]!!.namePointSale
                user.idUser = dataUsers[user.name + "UserManager"]!!.idUser
            }
        }
        return users.allUserData
    }

    override fun onPostExecute(result: ArrayList<dataUserMikrotik>) {
        super.onPostExecute(result)
        users.adapter = ViewDataUsers.DataUserAdapter(users, users, result)
        users.findViewById<android.widget.ListView>(R.id.lsViewUsers).adapter = users.adapter
        users.findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : " + result.size
        users.myDialog.cancel()
    }
}
