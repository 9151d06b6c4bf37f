/*
 * Suspends while Credential Manager clears this app's stored credential state after sign-out.
 */
package com.lorvirex.earthquake.usecases.user.ui

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager

internal class ClearCredentialStateTask(private val activity: AccountActivity) {

    suspend fun execute() {
        CredentialManager.create(activity).clearCredentialState(ClearCredentialStateRequest())
    }
}
