/*
 * Links the User Manager entries already in allUserData to their local records and shows them.
 * allDataUser("UserManager") runs on Dispatchers.Default. The rest then resumes in the caller's
 * context: it copies namePointSale and idUser by name plus "UserManager", binds a new adapter,
 * sets the count and cancels myDialog.
 */
package com.zenvato.wifime

import android.widget.ListView
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ViewDataUsers.loadAllUser() {

        val dataUser= withContext(Dispatchers.Default) {
            allDataUser("UserManager")

        }



        for (user in this.allUserData) {

            if (dataUser.containsKey(user.name + "UserManager")) {
                user.namePointSale = dataUser[user.name + "UserManager"]!!.namePointSale
                user.idUser = dataUser[user.name + "UserManager"]!!.idUser
            }
        }
        this.adapter = ViewDataUsers.DataUserAdapter(this, this, this.allUserData)



        val lsViewData = findViewById<ListView>(R.id.lsViewUsers)
        lsViewData.adapter = this.adapter

        findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : "+ this.allUserData.size

        myDialog.cancel()

}
