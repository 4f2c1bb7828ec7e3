/*
 * A success listener that ignores the completion result it receives, doing nothing.
 */
package com.zenvato.wifime

import com.google.android.gms.tasks.OnSuccessListener

internal object SaveUserToFirebaseDatabaseSuccess: OnSuccessListener<Void> {
    override fun onSuccess(p0: Void?) {
    }
}
