/*
 * Acts on the deleteUsersEnd reply by running the deleteUser script when it succeeds, or by
 * showing toasts when it fails; a null reply shows nothing.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsDeleteAllUserEndLoader(private val options: MinorOptions, private val item: String, admin: String, deleteUser: String, account: ApiConnection?) :dataUserMikrotik.deleteUsersEnd(admin, deleteUser, account) {

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null) {

            when {
                // Branch order matters: any reply without "error" runs the script, so the
                // permission check below only sees replies that contain "error", such as "error:
                // not enough permissions".
                !result.contains("error") -> options.runScript("deleteUser")
                result.contains("not enough permissions" ) -> {
                    Toast.makeText(options.applicationContext, "هذا الحساب غير كامل الصلاحيات", Toast.LENGTH_LONG).show()
                }
                else -> {
                    Toast.makeText(options.applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
                    Toast.makeText(options.applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
                }
            }

        }
    }
}
