package com.zenvato.wifime

import kotlin.jvm.internal.Ref

import me.legrange.mikrotik.ApiConnection

class SettingsAccount(private val codeSetting: String, specialKeyIPRouter: ApiConnection?, activationDate: String):
    dataUserMikrotik.anyValue(specialKeyIPRouter,activationDate){
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)

    }
}
