/*
 * Finishes the Rebuild script creation: any non-null result runs the script named Rebuild, while a
 * null result shows two network-error toasts instead.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class RebuildDataLoader(val action: RebuildAction,name:String,con:ApiConnection?,name2:String) : dataUserMikrotik.anyValue(con,name2) {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result != null){
            // This name must match the name= value that RebuildAction put in the command.
            action.options.runScript("Rebuild")
        }else{
            Toast.makeText(action.options.applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
            Toast.makeText(action.options.applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG)
                .show()
        }
    }
}
