package com.zenvato.wifime

import android.widget.Toast
import me.legrange.mikrotik.ApiConnection

/**
 * Removes the User Manager profile at row numberId from the router, then its stored row, and
 * reloads the list.
 */
@Suppress("DEPRECATION")
class RemoveProfileUserManagerLoader(val options: ViewDataProfile, private val numberId: Int, codeRemove: String, con: ApiConnection?, numberString: String) :
    infoDataProfile.removeProfileUserManager(con, numberString) {
    override fun onPostExecute(result: ArrayList<infoDataProfile>?) {
        super.onPostExecute(result)
        options.profileRemoved(numberId, result)
    }
}

/**
 * After a profile left the router (a non-null result), its stored row is deleted and the list
 * reloaded.
 */
internal fun ViewDataProfile.profileRemoved(numberId: Int, result: ArrayList<infoDataProfile>?) {
    if (result != null) {
        val oldData = allProfileData[numberId]
        if (oldData.idProfile != null) {
            oldData.removeData(oldData.idProfile.toString(), this)
        }
        refreshData()
        Toast.makeText(applicationContext, "تمت إزالة البروفايل", Toast.LENGTH_LONG).show()
    } else {
        Toast.makeText(applicationContext, "هناك خطاء في الإتصال بالشبكة", Toast.LENGTH_LONG).show()
        Toast.makeText(applicationContext, "أغلق التطبيق ثم حاول الإتصال مرة أخرى", Toast.LENGTH_LONG).show()
    }
}
