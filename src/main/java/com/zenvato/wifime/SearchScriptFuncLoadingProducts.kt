package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class SearchScriptFuncLoadingProducts(val callback: (command:String)->Unit,private val scriptName: String, scriptSearch: String,specialKeyIPRouter: ApiConnection?): dataUserMikrotik.searchScript(scriptSearch, specialKeyIPRouter){

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null && result != "") {
            callback("set numbers=$scriptName")
        } else {
            callback("add")
        }
    }
}
