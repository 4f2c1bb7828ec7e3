/*
 * Acts on the dataOfNumber reply: it runs the numberOfData script and then logs data, unless the
 * reply reports missing permissions.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsDataNuLoader(private val options: MinorOptions, private val item: String, admin: String, numberOfData: String, account: ApiConnection?) :dataUserMikrotik.dataOfNumber(admin, numberOfData, account) {

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // A null reply does nothing, so waitLoad is left in its current state.
        if (result != null) {

            when {
                // Only this substring is checked, so any other reply, even an error text, runs the
                // script.
                !result.contains("not enough permissions") -> {
                    options.runScript("numberOfData")
                    options.logData()
                }
                else -> {
                    // waitLoad is put into its error state before the toast is shown.
                    options.waitLoad.error()
                    Toast.makeText(options.applicationContext, "هذا الحساب غير كامل الصلاحيات", Toast.LENGTH_LONG).show()
                }
            }

        }
    }
}
