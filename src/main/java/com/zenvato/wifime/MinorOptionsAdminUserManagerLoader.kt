/*
 * Stores the adminUserManager result in the shared static MinorOptions.adminUserManager; a null
 * result keeps the earlier value.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class MinorOptionsAdminUserManagerLoader(account: ApiConnection?) : dataUserMikrotik.adminUserManager(account) {

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null) {
            MinorOptions.adminUserManager = result
        }
    }
}
