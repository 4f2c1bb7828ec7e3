package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class RunDataScriptLoader(val options: MainOptions,nameScript: String,con: ApiConnection?,command:String) : dataScriptMikrotik.runScript(con,command) {

    /**
     * Kept as a property so onPostExecute can tell which script finished.
     */
    private val nameScript:String = nameScript

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result != null) {
            // The "numberOfData" script runs silently, without a success message
            if (nameScript != "numberOfData"){
                Toast.makeText(options.applicationContext,"تمت العملية بنجاح",Toast.LENGTH_LONG).show()
                // The loading dialog is cancelled only for scripts other than "numberOfData".
                options.myDialogLoading.cancel()
            }

        } else {
            Toast.makeText(options.applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
            // "numberOfData" runs while the data load's wait toast is up, the others under the loading dialog
            if (nameScript != "numberOfData") options.myDialogLoading.cancel() else options.waitLoad.error()
        }
        // Removed after any result, so a failed run leaves no script behind.
        options.removeScript(nameScript)
    }
}
