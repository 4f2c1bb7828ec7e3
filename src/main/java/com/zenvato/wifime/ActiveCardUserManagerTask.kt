/*
 * Finishes adding a User Manager card once AddCardUserManagerTask has seen its add command succeed
 * and started this task with codeActiveCard. It only overrides onPostExecute. That method works on
 * the form, list and adapter held by outer.users. A non-null result appends a new entry and
 * refreshes the list, and a null result shows two error toasts.
 */
package com.zenvato.wifime

import android.widget.TextView
import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class ActiveCardUserManagerTask(private val outer: AddCardUserManagerTask, connection: ApiConnection?, code: String) :
    dataUserMikrotik.anyValue(connection, code ) {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

        if (result != null){

            val data_User = dataUserMikrotik(this.outer.users.txtNameHotspot1.text.toString(),"","","غير مستخدم","","0MB","UserManager",this.outer.users.namePointSale,this.outer.users.profile)
            // Only entries with a point of sale get a local record and an idUser. Others go into
            // the list with idUser unset.
            if(this.outer.users.namePointSale != "") {
                val id = data_User.insertData(this.outer.users, data_User)
                data_User.idUser = id!!.toInt()
            }
            data_User.password = this.outer.users.txtPasswordHotspot1.text.toString()
            this.outer.users.allUserData.add(data_User)
            this.outer.users.adapter!!.notifyDataSetChanged()
            this.outer.users.findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : "+this.outer.users.allUserData.size
            Toast.makeText(this.outer.users.applicationContext, "تمت الإضافة", Toast.LENGTH_LONG).show()

        }else{
            Toast.makeText(this.outer.users.applicationContext, "هناك خطأ في الإتصال بالشبكة",  Toast.LENGTH_LONG).show()
            Toast.makeText(this.outer.users.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى",  Toast.LENGTH_LONG).show()
        }
    }


}
