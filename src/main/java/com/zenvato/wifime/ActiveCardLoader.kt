/*
 * Runs a router command in the background and, on any non-null result, refreshes the name search
 * in the MainOptions screen.
 */
package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

@Suppress("DEPRECATION")
class ActiveCardLoader(val options: MainOptions,codeActiveCard:String,con: ApiConnection?,command:String) :
    dataUserMikrotik.anyValue(con,command) {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result != null){
            options.searchOfName()
        }
    }
}
