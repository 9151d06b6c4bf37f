/*
 * Deletes the Firebase user, then clears Credential Manager state. A failed delete throws to the
 * caller. A failed clear is only logged, while cancellation still propagates, so clearing never
 * turns a finished deletion into a reported failure.
 */
package com.lorvirex.earthquake.usecases.user.ui

import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import com.google.firebase.auth.FirebaseUser
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

internal class DeleteUserTask(private val user: FirebaseUser, private val activity: AccountActivity) {

    private suspend fun clearCredentialState() {
        CredentialManager.create(activity).clearCredentialState(ClearCredentialStateRequest())
    }

    suspend fun execute() {
        user.delete().await()
        try {
            clearCredentialState()
        } catch (bang: Exception) {
            if (bang is CancellationException) throw bang
            Log.e("AccountActivity", "clearCredentialState failed.", bang)
        }
    }
}
