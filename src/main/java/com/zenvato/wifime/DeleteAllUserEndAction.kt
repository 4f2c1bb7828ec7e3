/*
 * Starts a DeleteAllUserEndLoader for the given string with the shared admin and Account.
 */
package com.zenvato.wifime

class DeleteAllUserEndAction(val options: MainOptions) : (String) -> Unit {
    override fun invoke(it: String) {
        DeleteAllUserEndLoader(this,it,MainOptions.adminSystem,it, MainOptions.Account).execute()
    }
}
