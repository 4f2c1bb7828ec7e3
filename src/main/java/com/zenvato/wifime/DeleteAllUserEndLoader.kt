/*
 * Reacts to the finished delete-users request: a result without "error" runs the deleteUser
 * script, a permissions error shows one toast, and any other error shows two network toasts; a
 * null result does nothing.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class DeleteAllUserEndLoader(val action: DeleteAllUserEndAction,name:String,admin:String,deleteUser:String,con:ApiConnection?)
    : dataUserMikrotik.deleteUsersEnd(admin,deleteUser,con) {

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null){
            if (!result.contains("error")) {
                action.options.runScript("deleteUser")
            }else if (result.contains("not enough permissions")){
                Toast.makeText(action.options.applicationContext,"هذا الحساب غير كامل الصلاحيات",
                    Toast.LENGTH_LONG).show()
            }else{
                Toast.makeText(action.options.applicationContext,"هناك خطاء في الإتصال بالشبكة",Toast.LENGTH_LONG).show()
                Toast.makeText(action.options.applicationContext,"أغلق التطبيق ثم حاول الإتصال مرة أخرى",Toast.LENGTH_LONG)
                    .show()
            }
        }
    }
}
