/*
 * Acts on the deleteUsersHotspotEnd reply: it runs the deleteUserHotspot script when no error is
 * reported, and otherwise shows toasts; a null reply is ignored.
 */
package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

class MinorOptionsDeleteAllUserHotspotEndLoader(private val options: MinorOptions, private val item: String, admin: String, deleteUserHotspot: String, account: ApiConnection?) :dataUserMikrotik.deleteUsersHotspotEnd(admin, deleteUserHotspot, account) {

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null) {

            when {
                // This check comes first, so the permission branch is reached only by replies
                // containing "error"; for example, "error: not enough permissions" gives one
                // toast.
                !result.contains("error") -> options.runScript("deleteUserHotspot")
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
