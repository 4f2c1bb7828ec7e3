/*
 * Runs a command through the anyValue base task and refreshes the list by calling
 * options.searchOfName() once it finishes.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class MinorOptionsActiveCardLoader(val options: MinorOptions, private val codeActiveCard: String, account: ApiConnection?, command: String) : dataUserMikrotik.anyValue(account, command) {

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        // False is not null, so it still refreshes; only a null result skips it.
        if (result != null) {
            options.searchOfName()
        }
    }
}
