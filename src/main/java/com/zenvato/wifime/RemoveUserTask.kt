/*
 * Updates the users screen once the inherited anyValue task has finished. A non-null result counts
 * as success: the user is dropped from the list that matches users.typeValueData, the shared
 * adapter is refreshed, the count label is rewritten and a confirmation toast is shown. A null
 * result leaves every list as it was and shows two connection-error toasts instead.
 */
package com.zenvato.wifime

import android.widget.TextView
import android.widget.Toast

import me.legrange.mikrotik.ApiConnection

/**
 * connection and value go straight to the base anyValue; position is read only in the "hostUser"
 * and "activeUser" branches.
 */
open class RemoveUserTask(private val users: ViewDataUsers, private val position: Int , private val user: dataUserMikrotik, private val valueCodeRemove: String, connection: ApiConnection?, value: String) : dataUserMikrotik.anyValue(connection,value){
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result != null){

                    // "activeSystem", or any value not listed here, changes no list, yet the
                    // success toast below still appears.
                    when(users.typeValueData){
                        "allUser" -> {
                            // This branch finds the user by equality with indexOf instead of using
                            // position.
                            val index = users.allUserData.indexOf(user)
                            if (user.idUser != null){
                                user.removeData(user.idUser.toString(), users)
                            }
                            users.allUserData.removeAt(index)
                            // The refresh comes after the removal so the adapter redraws from the
                            // shortened list; adapter must already be set, or !! throws.
                            users.adapter!!.notifyDataSetChanged()
                            val textList = users.findViewById<TextView>(R.id.txtNumberOfUser)
                            // The label shows the size after removal, e.g. 12 entries before gives
                            // 11.
                            textList.text = "العدد : "+ users.allUserData.size
                        }
                        "hostUser" -> {
                            // This removes by position, so position must index allAccountData
                            // exactly as the rows are shown.
                            users.allAccountData.removeAt(position)
                            users.adapter!!.notifyDataSetChanged()
                            val textList = users.findViewById<TextView>(R.id.txtNumberOfUser)
                            textList.text = "العدد : "+ users.allAccountData.size
                        }
                        "allUserHotspot" -> {
                            val index = users.allUserHotspotData.indexOf(user)
                            if (user.idUser != null){
                                user.removeData(user.idUser.toString(), users)
                            }
                            users.allUserHotspotData.removeAt(index)
                            users.adapter!!.notifyDataSetChanged()
                            val textList = users.findViewById<TextView>(R.id.txtNumberOfUser)
                            textList.text = "العدد : "+ users.allUserHotspotData.size
                        }
                        "activeSystem" -> {
                        }
                        "activeUser" -> {
                            users.allAccountData.removeAt(position)
                            users.adapter!!.notifyDataSetChanged()
                            val textList = users.findViewById<TextView>(R.id.txtNumberOfUser)
                            textList.text = "العدد : "+ users.allAccountData.size
                        }
                    }

            Toast.makeText(users.applicationContext, "تمت إزالة المستخدم" , Toast.LENGTH_LONG).show()
        }else{
            // Android queues the two toasts, so they appear one after the other.
            Toast.makeText(users.applicationContext, "هناك خطاء في الإتصال بالشبكة" , Toast.LENGTH_LONG).show()
            Toast.makeText(users.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى" , Toast.LENGTH_LONG).show()
        }
    }
}
