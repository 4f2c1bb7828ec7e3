package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

/**
 * Removes the hotspot profile at row numberId from the router, then its stored row, and reloads
 * the list.
 */
@Suppress("DEPRECATION")
class RemoveProfileHotspotLoader(val options: ViewDataProfile, private val numberId: Int, codeRemove: String, con: ApiConnection?, numberString: String) :
    infoDataProfile.removeProfileHotspot(con, numberString) {
    override fun onPostExecute(result: ArrayList<infoDataProfile>?) {
        super.onPostExecute(result)
        options.profileRemoved(numberId, result)
    }
}
