/*
 * Second step of the load chain: it receives the User Manager payments as a map, stores them in
 * MinorOptions.allPaymentMain and then calls getProfileUsers. A null result ends the chain with
 * two connection-error toasts, so getProfileUsers never runs and allPaymentMain keeps its previous
 * value.
 */
package com.zenvato.wifime

import android.util.ArrayMap
import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsLoadPaymentLoader(private val options: MinorOptions, account: ApiConnection?) : dataUserMikrotik.allPaymentUserManager(account) {

    override fun onPostExecute(result: ArrayMap<String, dataUserMikrotik>?) {
        super.onPostExecute(result)
        if (result != null) {

            // Payments are stored first, so allPaymentMain is already set when getProfileUsers is
            // called.
            MinorOptions.allPaymentMain = result

            options.getProfileUsers()

        }else {
            Toast.makeText(options.applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
            Toast.makeText(options.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
        }
    }
}
