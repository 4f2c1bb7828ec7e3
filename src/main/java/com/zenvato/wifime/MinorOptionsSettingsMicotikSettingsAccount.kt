package com.zenvato.wifime

import kotlin.jvm.internal.Ref
import me.legrange.mikrotik.ApiConnection

class MinorOptionsSettingsMicotikSettingsAccount(private val codeSetting: Ref.ObjectRef<String>, account: ApiConnection?, s: String) : dataUserMikrotik.anyValue(account, s) {

    /**
     * No follow-up here; the result, including null, is ignored.
     */
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
    }
}
