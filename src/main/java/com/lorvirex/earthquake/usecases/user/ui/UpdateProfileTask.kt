/*
 * Suspends until Firebase applies the given profile change request to the user and throws the
 * task's failure as an exception.
 */
package com.lorvirex.earthquake.usecases.user.ui

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import kotlinx.coroutines.tasks.await

internal class UpdateProfileTask(private val user: FirebaseUser, private val request: UserProfileChangeRequest) {

    suspend fun execute() = user.updateProfile(request).await()
}
