package com.zenvato.wifime

import me.legrange.mikrotik.ApiConnection

/**
 * Started on edit only when addProfile is non-zero. It adds no handling of its own.
 */
class ActiveCardUserManagerEditTask(private val outer: AddCardUserManagerTask, connection: ApiConnection?, code: String) :
    dataUserMikrotik.anyValue(connection, code) {
    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)



    }
}
