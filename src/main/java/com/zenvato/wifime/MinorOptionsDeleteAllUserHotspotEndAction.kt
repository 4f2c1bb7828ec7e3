/*
 * Starts a MinorOptionsDeleteAllUserHotspotEndLoader, passing the given string twice along with
 * the class-level MinorOptions.adminSystem and Account.
 */
package com.zenvato.wifime

class MinorOptionsDeleteAllUserHotspotEndAction(val options: MinorOptions) : (String) -> Unit {
    override fun invoke(it: String) {
        MinorOptionsDeleteAllUserHotspotEndLoader(options, it, MinorOptions.adminSystem, it, MinorOptions.Account).execute()
    }

}
