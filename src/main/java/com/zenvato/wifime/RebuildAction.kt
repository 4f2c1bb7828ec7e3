package com.zenvato.wifime

class RebuildAction(val options: MainOptions) : (String) -> Unit {
    override fun invoke(it: String) {
        // Builds the router command for a "Rebuild" script that rebuilds the user-manager database
        val command = "/system/script/${it}".plus(
            " name=Rebuild".plus(
                " owner=${MainOptions.adminSystem}".plus(
                    " source=\"tool user-manager database rebuild\""
                )
            )
        )
        // The command is passed as both name and name2; only name2 reaches anyValue.
        RebuildDataLoader(this,command,MainOptions.Account,command).execute()
    }
}
