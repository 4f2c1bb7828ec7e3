/*
 * Receives the User Manager user list and, on success, stores it in MinorOptions.allUserMain and
 * starts MinorOptionsLoadPaymentLoader, the next step of the load chain. A null result shows two
 * connection-error toasts, and no payments are requested.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsLoadDataUsersLoader(private val options: MinorOptions, account: ApiConnection?) : dataUserMikrotik.allUserManager(account) {

    override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
        super.onPostExecute(result)
        if (result != null) {

            // Users are stored before the payment request starts.
            MinorOptions.allUserMain = result

            MinorOptionsLoadPaymentLoader(options, MinorOptions.Account).execute()

        }else {
            Toast.makeText(options.applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
            Toast.makeText(options.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
        }
    }
}
