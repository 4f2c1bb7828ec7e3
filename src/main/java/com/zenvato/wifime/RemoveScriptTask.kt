/*
 * Wraps dataUserMikrotik.anyValue with the given connection and name, and its onPostExecute only
 * defers to the parent.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

internal class RemoveScriptTask(
    private val manager: AddCardsUserManager, private val codeRemove: String?, connection: ApiConnection?,
    name: String
) : dataUserMikrotik.anyValue(connection, name) {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
    }
}
