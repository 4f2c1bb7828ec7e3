package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

class MinorOptionsActiveCardLoader(val options: MinorOptions, private val codeActiveCard: String, account: ApiConnection?, s: String) : dataUserMikrotik.anyValue(account, s) {

    /**
     * Any non-null result reruns the name search; null is ignored without a message.
     */
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        if (result != null) {
            options.searchOfName()
        }
    }
}
