/*
 * Runs searchScript and passes the callback a script sub-command: "set numbers=<scriptName>" when
 * a match is found, otherwise "add".
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class MinorOptionsSearchScriptLoader(private val callback: (command:String) -> Unit, private val scriptName: String, scriptSearch: String, account: ApiConnection?) : dataUserMikrotik.searchScript(scriptSearch, account) {

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // Null and empty both count as not found; with scriptName Rebuild, a match gives "set
        // numbers=Rebuild".
        if (result != null && result != "") {
            callback.invoke("set numbers=" + scriptName)
        } else {
            callback.invoke("add")

        }
    }
}
