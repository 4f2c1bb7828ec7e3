/*
 * Starts a MinorOptionsDataNuLoader, passing the given string twice along with the class-level
 * MinorOptions.adminSystem and Account.
 */
package com.zenvato.wifime

class MinorOptionsDataNuAction(val options: MinorOptions) : (String) -> Unit {
    override fun invoke(it: String) {
        MinorOptionsDataNuLoader(options, it, MinorOptions.adminSystem, it, MinorOptions.Account).execute()
    }

}
