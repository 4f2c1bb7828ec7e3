/*
 * Handles removal of a card: a non-null result reruns the name search and confirms with a toast,
 * while a null result hides options.relative and shows two network-error toasts.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class RemoveUserLoader(val options: MainOptions,valueCodeRemove:String,con: ApiConnection?,command:String) :
    dataUserMikrotik.anyValue(con,command) {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result != null){
            options.searchOfName()
            Toast.makeText(options.applicationContext,"تمت إزالة الكرت",Toast.LENGTH_LONG).show()
        }else{
            // Alpha 0 makes the view fully transparent, but it still takes up its layout space.
            options.relative.alpha = 0f
            Toast.makeText(options.applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
            Toast.makeText(options.applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG)
                .show()
        }
    }
}
