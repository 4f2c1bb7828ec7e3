/*
 * Sends one command through anyValue with no follow-up; every result, including null, is ignored.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class SettingsMicotikLoader(private val codeSetting: String, con: ApiConnection?, command: String):
    dataUserMikrotik.anyValue(con,command){
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

    }
}
