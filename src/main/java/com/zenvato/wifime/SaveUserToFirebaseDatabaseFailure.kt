/*
 * A failure listener that does nothing with the exception it receives.
 */
package com.zenvato.wifime

import com.google.android.gms.tasks.OnFailureListener

internal object SaveUserToFirebaseDatabaseFailure: OnFailureListener {
    override fun onFailure(p0: Exception) {
    }
}
