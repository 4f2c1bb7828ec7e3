/*
 * Checks the result of a router serial-number lookup and decides whether the user may continue,
 * reporting the decision through callback. The serial goes into the shared serialNumberDevice. An
 * active account is bound to one serial, while an inactive one is checked against a trial record
 * under MySerial in Firebase. Each branch that reports false also finishes options.
 */
package com.zenvato.wifime

import android.widget.Toast

import com.zenvato.wifime.MainOptions.Companion.myUser
import com.zenvato.wifime.MainOptions.Companion.serialNumberDevice
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import me.legrange.mikrotik.ApiConnection

class SaveSerialNumberGetSerialNumber( private  val options: MainOptions,  val callback: (result: Boolean) -> Unit,specialKeyIPRouter: ApiConnection?):
    MainOptions.getSerialNumber(specialKeyIPRouter) {
    override fun onPostExecute(result: ArrayList<String>?) {
        super.onPostExecute(result)
        // An empty or null list is handled the same way as a reported error.
        if (result!=null&&result.size!=0){

            if (result[0] != "error"){
                // This is set before any access check, so it stays set even when access is
                // refused.
                serialNumberDevice=result[0]

                if (myUser!!.active=="Yes") {
                    var active = true
                    // A codeActive of "serialNumber" or empty means no device is bound yet, so
                    // this serial is claimed and the user is saved. If the serial is equal,
                    // nothing changes and active stays true.
                    if (myUser!!.codeActive=="serialNumber"||myUser!!.codeActive=="") {
                        myUser!!.codeActive=result[0]
                        options.saveUserToFirebaseDatabase()
                    } else if (myUser!!.codeActive!=result[0]) {
                        Toast.makeText(options.applicationContext, "هذا الحساب مستخدم في جهاز أخر", Toast.LENGTH_LONG).show()
                        options.finish()
                        active = false
                    }
                    callback(active)
                }else{
                    val myRef = FirebaseDatabase.getInstance().getReference("MySerial").child(result[0])
                    myRef.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(p0: DatabaseError) {
                            // If the read fails, access is denied.
                            callback(false)
                            options.finish()
                        }

                        override fun onDataChange(p0: DataSnapshot) {
                            val my= p0.getValue(MyInfo::class.java)
                            val data= login.infoData

                            // No record means a first run on this device: access is granted and
                            // login.infoData is stored as the trial start.
                            if (my==null) {
                                callback(true)
                                myRef.setValue(data)
                            }
                            // trial period of three days
                            else if (data!!.timestamp-my.timestamp>=3*24*60*60){
                                // With timestamps in seconds the limit is 259200, so a start of
                                // 1000 expires once the current value reaches 260200.
                                Toast.makeText(options.applicationContext, "عذراً إنتهت الفتره التجريبية لديك لتفعيل حسابك تواصل مع إدارة التطبيق", Toast.LENGTH_LONG).show()
                                // The user is only saved when the message changes, which avoids
                                // repeating the same database write on each expired run.
                                if (myUser!!.messageUser!="عذراً إنتهت الفتره التجريبية لديك لتفعيل حسابك تواصل مع إدارة التطبيق") {
                                    myUser!!.messageUser = "عذراً إنتهت الفتره التجريبية لديك لتفعيل حسابك تواصل مع إدارة التطبيق"
                                    options.saveUserToFirebaseDatabase()
                                }
                                callback(false)
                                options.finish()
                            }else{
                                callback(true)
                            }
                        }
                    })
                }
            }else{
                Toast.makeText(options.applicationContext, "هناك خطاء في الأتصال بهذا الجهاز", Toast.LENGTH_LONG).show()
                callback(false)
                options.finish()
            }
        } else {
            Toast.makeText(options.applicationContext, "هناك خطاء في الأتصال بهذا الجهاز", Toast.LENGTH_LONG).show()
            callback(false)
            options.finish()
        }
    }
}
