/*
 * Saves the background query's string result in MainOptions.adminUserManager; a null result leaves
 * the previous value in place.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class AdminUserManagerLoader(con: ApiConnection?) : dataUserMikrotik.adminUserManager(con) {

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null){
            MainOptions.adminUserManager = result
        }
    }
}
