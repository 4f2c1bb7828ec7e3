/*
 * Applies the result of a hotspot user add or edit to the list screen, using the form fields of
 * users. An add appends a new UserHotspot entry to allUserHotspotData. An edit rebuilds the entry
 * at the old entry's position and keeps its uptime and bytesOut. In both cases a local record is
 * written only when namePointSale is non-empty, and the adapter and count label are refreshed. A
 * null result shows two error toasts instead.
 */
package com.zenvato.wifime

import android.widget.TextView
import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

open class AddHotspotTask(private val users: ViewDataUsers, private val edit: Boolean, private val user: dataUserMikrotik?, private val codeAddCardHotspot: String, connection: ApiConnection?, code: String)  : dataUserMikrotik.anyValue(connection, code) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

        if (result != null) {

            if (!edit) {
                val newUser = dataUserMikrotik(users.txtNameHotspot1.text.toString(),"","","غير مستخدم","","0MB","UserHotspot",users.namePointSale,users.profile)
                if(users.namePointSale != "") {
                    val id = newUser.insertData(users, newUser)
                    newUser.idUser = id!!.toInt()
                }
                newUser.password = users.txtPasswordHotspot1.text.toString()
                newUser.isEnable = users.checkEnableUser.isChecked
                users.allUserHotspotData.add(newUser)
                users.adapter!!.notifyDataSetChanged()
                users.findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : "+users.allUserHotspotData.size
                Toast.makeText(users.applicationContext, "تم الحفظ", Toast.LENGTH_LONG).show()
            } else {

                // The position is found before the old entry is touched, so the replacement keeps
                // the list order.
                val pos = users.allUserHotspotData.indexOf(user!!)

                // The old local record is removed first. If the point of sale is now empty, no new
                // record is written and the edited entry keeps idUser null.
                if (user.idUser != null) {
                    user.removeData(user.idUser.toString(), users)
                }
                val editedUser = dataUserMikrotik(users.txtNameHotspot1.text.toString(),"","",user.uptime.toString(),"",user.bytesOut.toString(),"UserHotspot",users.namePointSale,users.profile)
                if(users.namePointSale != "") {
                    val id = editedUser.insertData(users,editedUser)
                    editedUser.idUser = id!!.toInt()
                }
                editedUser.password = users.txtPasswordHotspot1.text.toString()
                editedUser.isEnable = users.checkEnableUser.isChecked
                // Replacing in place rather than appending keeps the count label unchanged on
                // edit.
                users.allUserHotspotData[pos] = editedUser

                users.adapter!!.notifyDataSetChanged()
                users.findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : "+users.allUserHotspotData.size
                Toast.makeText(users.applicationContext, "تم التعديل", Toast.LENGTH_LONG).show()
            }

        } else {
            Toast.makeText(users.applicationContext, "هناك خطأ في الإتصال بالشبكة",  Toast.LENGTH_LONG).show()
            Toast.makeText(users.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى",  Toast.LENGTH_LONG).show()
        }
    }


}
