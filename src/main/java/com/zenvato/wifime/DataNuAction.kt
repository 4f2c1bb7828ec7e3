/*
 * Starts a DataNuLoader for each given string, using the shared admin and Account.
 */
package com.zenvato.wifime

class DataNuAction(val options: MainOptions) : (String) -> Unit {
    override fun invoke(it: String) {
        DataNuLoader(this,it,MainOptions.adminSystem,it, MainOptions.Account).execute()
    }
}
