/*
 * This is the first step of a chained load: the user list goes into MainOptions.allUserMain, and
 * LoadPaymentLoader then continues the chain. A null result stops the chain with two network-error
 * toasts.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class LoadDataUsersLoader(val options:MainOptions,con:ApiConnection?) : dataUserMikrotik.allUserManager(con) {

    override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
        super.onPostExecute(result)
        if (result != null){
            // The list is stored before the payment load starts, so later steps can read it.
            MainOptions.allUserMain = result
            // Users are loaded; fetch the payments next
            LoadPaymentLoader(this, MainOptions.Account).execute()
        }else{
            Toast.makeText(options.applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
            Toast.makeText(options.applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG)
                .show()
        }
    }
}
