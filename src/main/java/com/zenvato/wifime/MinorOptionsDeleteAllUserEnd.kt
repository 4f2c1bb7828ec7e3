package com.zenvato.wifime

class MinorOptionsDeleteAllUserEnd(val options: MinorOptions) : (String) -> Unit {
    override fun invoke(it: String) {
        // The incoming string is passed both as item and as the second request argument.
        MinorOptionsDeleteAllUserEndLoadingUser(options, it, MinorOptions.adminSystem, it, MinorOptions.Account).execute()
    }

}
