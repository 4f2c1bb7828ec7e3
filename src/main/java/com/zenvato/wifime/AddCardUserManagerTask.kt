/*
 * Handles the result of a command that adds or edits a User Manager card, then chains
 * codeActiveCard as a second task on users.Account. For an add, ActiveCardUserManagerTask does the
 * list update. For an edit, this class rebuilds the entry itself and starts
 * ActiveCardUserManagerEditTask only when users.addProfile is non-zero. A null result stops the
 * chain and shows two error toasts.
 */
package com.zenvato.wifime

import android.widget.TextView
import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

open class AddCardUserManagerTask(
    val users: ViewDataUsers,
    private val edit: Boolean,
    private val codeActiveCard: String,
    private val user: dataUserMikrotik?,
    private val codeAddCardUserManager: String,
    connection: ApiConnection?,
    code: String
) : dataUserMikrotik.anyValue(connection, code ) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result != null){
            if (!this.edit){


                ActiveCardUserManagerTask(this, this.users.Account, codeActiveCard).execute()
            }else {

                if (this.users.addProfile != 0) {
                    ActiveCardUserManagerEditTask(this, this.users.Account, codeActiveCard).execute()
                }
                // The old entry's position is taken before anything changes, so the rebuilt entry
                // can go back into the same slot.
                val pos = this.users.allUserData.indexOf(this.user!!)


                // The old local record is removed only if it has an id. Unlike in AddHotspotTask,
                // the new record below is inserted even when the point of sale is empty.
                if (this.user.idUser != null) {
                    this.user.removeData(this.user.idUser.toString(), this.users)
                }
                // Uptime and bytesOut carry over from the old entry. Name, point of sale and an
                // added profile come from the form.
                val data_Use = dataUserMikrotik(this.users.txtNameHotspot1.text.toString(),"","",this.user.uptime.toString(),"",this.user.bytesOut.toString(),"UserManager",this.users.namePointSale,if (this.users.addProfile != 0) this.users.profile else this.user.profileUser.toString())
                val id = data_Use.insertData(this.users, data_Use)
                data_Use.password = this.users.txtPasswordHotspot1.text.toString()
                data_Use.idUser = id!!.toInt()

                this.users.allUserData[pos] = data_Use

                this.users.adapter!!.notifyDataSetChanged()
                this.users.findViewById<TextView>(R.id.txtNumberOfUser).text = "العدد : "+this.users.allUserData.size
                Toast.makeText(this.users.applicationContext,"تم التعديل",Toast.LENGTH_LONG).show()
            }

        }else{
            Toast.makeText(this.users.applicationContext, "هناك خطأ في الإتصال بالشبكة",  Toast.LENGTH_LONG).show()
            Toast.makeText(this.users.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى",  Toast.LENGTH_LONG).show()
        }
    }

}
