/*
 * Starts a MinorOptionsDeleteAllUserEndLoader, passing the given string twice along with the
 * class-level MinorOptions.adminSystem and Account.
 */
package com.zenvato.wifime

class MinorOptionsDeleteAllUserEndAction(val options: MinorOptions) : (String) -> Unit {
    override fun invoke(it: String) {
        MinorOptionsDeleteAllUserEndLoader(options, it, MinorOptions.adminSystem, it, MinorOptions.Account).execute()
    }

}
