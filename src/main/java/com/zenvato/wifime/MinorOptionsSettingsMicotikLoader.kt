/*
 * Sends a command through anyValue; its completion hook only calls the base class and does nothing
 * with the result.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class MinorOptionsSettingsMicotikLoader(private val codeSetting: String, account: ApiConnection?, command: String) : dataUserMikrotik.anyValue(account, command) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
    }
}
