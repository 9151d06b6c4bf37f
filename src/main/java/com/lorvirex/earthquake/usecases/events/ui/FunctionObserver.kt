/*
 * Wraps a lambda as a LiveData Observer. Equality and hash come from the wrapped function, so two
 * wrappers around the same function compare equal in equality-based lookups.
 */
package com.lorvirex.earthquake.usecases.events.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(private val function: (T?) -> Unit) : Observer<T?>, FunctionAdapter {
	override fun onChanged(value: T?) {
		function(value)
	}

	override fun getFunctionDelegate(): Function<*> = function

	override fun equals(other: Any?): Boolean =
		other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

	override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
