package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsRunDataScriptLoader(val options: MinorOptions, private val nameScript: String, account: ApiConnection?, command: String) : dataScriptMikrotik.runScript(account, command) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // numberOfData runs without the success toast and keeps the loading dialog open; every
        // script is removed by name afterwards, whether the run worked or not.
        if (result != null) {
            if (nameScript != "numberOfData") {
                Toast.makeText(options.applicationContext, "تمت العملية بنجاح", Toast.LENGTH_LONG).show()
                options.myDialogLoading.cancel()
            }
        } else {
            Toast.makeText(options.applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
            if (nameScript != "numberOfData") options.myDialogLoading.cancel() else options.waitLoad.error()
        }
        options.removeScript(nameScript)
    }
}
