/*
 * Loads activeSystem records and copies the first record's name into the shared static
 * MinorOptions.adminSystem.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class MinorOptionsAdminSystemLoader(account: ApiConnection?) : dataUserMikrotik.activeSystem(account) {

    override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
        super.onPostExecute(result)
        if (result != null) {
            // A null or empty list leaves the earlier adminSystem value unchanged.
            if (result.size != 0) {
                MinorOptions.adminSystem = result[0].name.toString()
            }
        }
    }
}
