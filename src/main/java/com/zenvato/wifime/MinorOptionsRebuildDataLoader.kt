/*
 * Sends the command that adds or sets the Rebuild script, then asks MinorOptions to run that
 * script by name. A null result shows two connection-error toasts instead, and the script is not
 * run.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsRebuildDataLoader(private val options: MinorOptions, private val code: String, account: ApiConnection?, command: String) : dataUserMikrotik.anyValue(account, command) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // Any non-null result, true or false, counts as success and runs the Rebuild script.
        if (result != null) {
            options.runScript("Rebuild")

        }else {
            Toast.makeText(options.applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
            Toast.makeText(options.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
        }
    }
}
