/*
 * Looks up a script by name, then passes "set numbers=WifiMe" to the callback when the lookup
 * returns a non-empty string, or "add" when it returns null or empty.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

internal class SearchScriptTask(
    private val manager: AddCardsUserManager, private val callback: (String) -> Unit, private val scriptName: String?,
    name: String,
    connection: ApiConnection?
) : dataUserMikrotik.searchScript(name, connection) {
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if ((result != null) && (result != "")) {
            callback("set numbers=WifiMe")
        } else {
            callback("add")
        }
    }
}
