/*
 * Runs allDataUser("UserHotspot") on Dispatchers.Default, then passes its result to allUserHotspot
 * on the caller's dispatcher.
 */
package com.zenvato.wifime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ViewDataUsers.loadAllUserHots() {

    val dataUser = withContext(Dispatchers.Default){
        allDataUser("UserHotspot")
    }
    allUserHotspot(dataUser)

}
