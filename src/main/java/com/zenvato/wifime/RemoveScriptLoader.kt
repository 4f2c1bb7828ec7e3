/*
 * Runs a router command in the background and reports only failure: a null result shows two
 * network-error toasts, while success stays silent.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class RemoveScriptLoader(val options: MainOptions,valueCodeRemove:String,con: ApiConnection?,command:String) :
    dataUserMikrotik.anyValue(con,command) {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result == null){
            // The second toast tells the user to close the app and try connecting again.
            Toast.makeText(options.applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
            Toast.makeText(options.applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG)
                .show()
        }
    }
}
