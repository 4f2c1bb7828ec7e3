/*
 * Builds a /system/script command for a script named Rebuild, owned by MinorOptions.adminSystem,
 * and runs it; for example, "add" gives "/system/script/add name=Rebuild owner=…".
 */
package com.zenvato.wifime

class MinorOptionsRebuildAction(val options: MinorOptions) : (String) -> Unit {
    override fun invoke(it: String) {
        val script = "/system/script/$it name=Rebuild owner=${MinorOptions.adminSystem} source=\"tool user-manager database rebuild\""
        MinorOptionsRebuildDataLoader(options, script, MinorOptions.Account, script).execute()
    }

}
