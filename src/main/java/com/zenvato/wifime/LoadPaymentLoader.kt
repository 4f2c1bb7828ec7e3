/*
 * This is the second step after LoadDataUsersLoader: it stores the payment map in
 * MainOptions.allPaymentMain and then calls getProfileUsers. A null map ends the chain with
 * network-error toasts.
 */
package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class LoadPaymentLoader(val loader:LoadDataUsersLoader,con:ApiConnection?) : dataUserMikrotik.allPaymentUserManager(con) {

    override fun onPostExecute(result: ArrayMap<String, dataUserMikrotik>?) {
        super.onPostExecute(result)
        if (result != null){
            MainOptions.allPaymentMain = result
            // MainOptions is reached only through the loader that started this task.
            loader.options.getProfileUsers()
        }else{
            Toast.makeText(loader.options.applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
            Toast.makeText(loader.options.applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG)
                .show()
        }
    }
}
