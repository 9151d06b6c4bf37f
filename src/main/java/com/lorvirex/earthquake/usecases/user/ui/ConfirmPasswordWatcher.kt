/*
 * Each edit of the confirm field compares its new text with the first field and sets
 * passwords_mismatch on the second layout when they differ, clearing it when they match. For
 * example, with "abc1" first, typing "abc" shows the error and finishing "abc1" clears it. Editing
 * only the first field does not re-check.
 */
package com.lorvirex.earthquake.usecases.user.ui

import android.text.Editable
import android.text.TextWatcher
import app.binding.DualInputBinding
import com.lorvirex.earthquake.R.string as StringRes

internal class ConfirmPasswordWatcher(
    private val binding: DualInputBinding,
    private val activity: AccountActivity
) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // Do nothing.
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        // Do nothing.
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        binding.secondLayout.error = when {
            binding.firstLayout.editText?.text.toString() == text.toString() -> null
            else -> activity.resources.getString(StringRes.passwords_mismatch)
        }
    }
}
