package com.zenvato.wifime

import android.widget.TextView
import android.widget.Toast
import kotlin.jvm.internal.Ref
import me.legrange.mikrotik.ApiConnection

/**
 * Handles the result of saving a hotspot user. It follows AddCardUserManagerTask, but uses
 * allUserHotspotData and also copies the enable checkbox.
 */
open class AddHotspotTask(private val users: ViewDataUsers, private val edit: Boolean, private val user: dataUserMikrotik?, private val codeAddCardHotspot: String, connection: ApiConnection?, code: String)  : dataUserMikrotik.anyValue(connection, code) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

        // A null result means the router call failed. Any non-null value is treated as success.
        if (result != null) {

            if (!this.edit) {
                // New users start with fixed uptime text and 0MB traffic, tagged UserHotspot. On
                // load, the name plus this tag is the key for matching stored rows.
                val data_User = dataUserMikrotik(this.users.txtNameHotspot1.text.toString(),"","","غير مستخدم","","0MB","UserHotspot",this.users.namePointSale,this.users.profile)
                if(this.users.namePointSale != "") {
                    val id = data_User.insertData(this.users, data_User)
                    data_User.idUser = id!!.toInt()
                }
                data_User.password = this.users.txtPasswordHotspot1.text.toString()
                data_User.isEnable = this.users.checkEnableUser.isChecked
                this.users.allUserHotspotData.add(data_User)
                this.users.adapter!!.notifyDataSetChanged()
                this.users.findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : "+this.users.allUserHotspotData.size
                Toast.makeText(this.users.applicationContext, "تم الحفظ", Toast.LENGTH_LONG).show()
            } else {

                // Taken before the stored row is replaced, so the new entry lands in the same
                // slot.
                val pos = this.users.allUserHotspotData.indexOf(this.user!!)

                // The stored row is deleted and a new one inserted, so idUser changes on every
                // edit.
                if (this.user.idUser != null) {
                    this.user.removeData(this.user.idUser.toString(), this.users)
                }
                val data_Use = dataUserMikrotik(this.users.txtNameHotspot1.text.toString(),"","",this.user.uptime.toString(),"",this.user.bytesOut.toString(),"UserHotspot",this.users.namePointSale,this.users.profile)
                if(this.users.namePointSale != "") {
                    val id = data_Use.insertData(this.users,data_Use)
                    data_Use.idUser = id!!.toInt()
                }
                data_Use.password = this.users.txtPasswordHotspot1.text.toString()
                data_Use.isEnable = this.users.checkEnableUser.isChecked
                this.users.allUserHotspotData[pos] = data_Use

                this.users.adapter!!.notifyDataSetChanged()
                this.users.findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : "+this.users.allUserHotspotData.size
                Toast.makeText(this.users.applicationContext, "تم التعديل", Toast.LENGTH_LONG).show()
            }

        } else {
            Toast.makeText(this.users.applicationContext, "هناك خطأ في الإتصال بالشبكة",  Toast.LENGTH_LONG).show()
            Toast.makeText(this.users.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى",  Toast.LENGTH_LONG).show()
        }
    }


}
