/*
 * Starts a DeleteAllUserHotspotEndLoader for the given string, with the shared admin and Account.
 */
package com.zenvato.wifime

class DeleteAllUserHotspotEndAction(val options: MainOptions): (String) -> Unit {
    override fun invoke(it: String) {

        DeleteAllUserHotspotEndLoader(this,it,MainOptions.adminSystem,it, MainOptions.Account).execute()

    }
}
