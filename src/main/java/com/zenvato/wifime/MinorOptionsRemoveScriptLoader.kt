/*
 * Runs a command through anyValue and reports only failure; a null result shows two long toasts,
 * while a non-null result shows nothing.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsRemoveScriptLoader(val options: MinorOptions, private val codeRemove: String, account: ApiConnection?, command: String) : dataUserMikrotik.anyValue(account, command) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // False is not null, so it is handled as success here, with no toast.
        if (result == null) {
            Toast.makeText(options.applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
            Toast.makeText(options.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
        }
    }
}
