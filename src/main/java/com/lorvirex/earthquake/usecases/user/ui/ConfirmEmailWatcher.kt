package com.lorvirex.earthquake.usecases.user.ui

import android.text.Editable
import android.text.TextWatcher
import app.binding.DualInputBinding
import com.lorvirex.earthquake.R.string as StringRes

/**
 * Marks a mismatch between the confirm email and the first field. It is checked only when the
 * confirm field changes.
 */
internal class ConfirmEmailWatcher(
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
            else -> activity.resources.getString(StringRes.emails_mismatch)
        }
    }
}
