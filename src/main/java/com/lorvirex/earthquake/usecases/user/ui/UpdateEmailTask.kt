/*
 * Suspends until Firebase updates the user's e-mail and throws if the update fails.
 */
package com.lorvirex.earthquake.usecases.user.ui

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

internal class UpdateEmailTask(private val user: FirebaseUser, private val email: String) {

    @Suppress("DEPRECATION")
    suspend fun execute() = user.updateEmail(email).await()
}
