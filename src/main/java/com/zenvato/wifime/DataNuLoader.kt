/*
 * Handles the finished data-number request: success runs the numberOfData script and logs data,
 * while a permissions error stops the wait indicator and warns the user.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class DataNuLoader(val action: DataNuAction, name:String,admin:String, numberOfData:String, con:ApiConnection?) : dataUserMikrotik.dataOfNumber(admin,numberOfData,con) {

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null){
            // Only text containing the router's permission message counts as failure; any other
            // non-null result runs the script.
            if (!result.contains("not enough permissions")){
                action.options.runScript("numberOfData")
                action.options.logData()
            }else{
                action.options.waitLoad.error()
                Toast.makeText(action.options.applicationContext,"هذا الحساب غير كامل الصلاحيات",
                    Toast.LENGTH_LONG).show()
            }
        }
    }
}
