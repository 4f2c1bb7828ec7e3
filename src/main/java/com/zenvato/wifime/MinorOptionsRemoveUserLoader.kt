/*
 * Runs a remove command through anyValue; when it succeeds it refreshes the list and shows a
 * toast, and when it fails it hides options.relative and shows two toasts.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsRemoveUserLoader(val options: MinorOptions, private val valueCodeRemove: String, account: ApiConnection?, command: String) : dataUserMikrotik.anyValue(account, command) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result != null) {
            // The refresh starts before the toast, and a false result also counts as success here.
            options.searchOfName()
            Toast.makeText(options.applicationContext, "تمت إزالة الكرت", Toast.LENGTH_LONG).show()
        } else {
            // Alpha 0 makes the view invisible but leaves it in the layout.
            options.relative.alpha = 0f
            Toast.makeText(options.applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
            Toast.makeText(options.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
        }
    }
}
