/*
 * Checks the new e-mail field against LoginActivity.EMAIL_PATTERN on every edit. A match clears
 * the first layout's error and enables the confirm field. Anything else, including null text,
 * shows invalid_email and disables it, so after each edit the confirm field is enabled only while
 * the first field holds a matching address.
 */
package com.lorvirex.earthquake.usecases.user.ui

import android.text.Editable
import android.text.TextWatcher
import app.binding.DualInputBinding
import com.lorvirex.earthquake.R.string as StringRes

internal class EmailWatcher(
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
        binding.firstLayout.error = when {
            // For null text the let yields null, and null == true is false, so null takes the
            // error branch.
            text?.let(LoginActivity.EMAIL_PATTERN::matches) == true -> {
                binding.secondLayout.isEnabled = true
                null
            }

            else -> {
                binding.secondLayout.isEnabled = false
                activity.resources.getString(StringRes.invalid_email)
            }
        }
    }
}
