/*
 * Once the background query finishes, stores the first entry's name in MainOptions.adminSystem,
 * which the action classes later pass as admin.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class AdminSystemLoader(con: ApiConnection?) : dataUserMikrotik.activeSystem(con) {

    override fun onPostExecute(result: ArrayList<dataUserMikrotik>?) {
        super.onPostExecute(result)
        if (result != null){
            if (result.size != 0){
                MainOptions.adminSystem = "${result[0].name}"
            }
        }
    }
}
