/*
 * Suspends until Firebase sets the user's new password and throws if that fails.
 */
package com.lorvirex.earthquake.usecases.user.ui

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

internal class UpdatePasswordTask(private val user: FirebaseUser, private val password: String) {

    suspend fun execute() = user.updatePassword(password).await()
}
