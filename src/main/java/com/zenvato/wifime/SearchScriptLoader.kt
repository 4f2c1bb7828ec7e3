/*
 * Checks whether a script matching scriptSearch exists and passes the callback the command verb:
 * update when found, add otherwise.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class SearchScriptLoader(val callback: (command:String)->Unit,private val scriptName: String, scriptSearch: String,con: ApiConnection?): dataUserMikrotik.searchScript(scriptSearch, con){

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null && result != "") {
            // For scriptName "Rebuild" this passes "set numbers=Rebuild".
            callback("set numbers=$scriptName")
        } else {
            callback("add")
        }
    }
}
