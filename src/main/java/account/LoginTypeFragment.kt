/*
 * Offers a two-item choice in a dialog and starts LoginActivity with a boolean extra that is true
 * only for the second item. The cancel button closes the dialog without starting anything.
 */
package account

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorvirex.earthquake.R
import com.lorvirex.earthquake.usecases.user.ui.LoginActivity

/** Asks whether to log in to an existing account or sign up for a new one, then opens LoginActivity. */
class LoginTypeFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.login_type_title))
            .setItems(arrayOf(getString(R.string.log_in), getString(R.string.sign_up))) { _, which ->
                startActivity(Intent(requireContext(), LoginActivity::class.java).putExtra(IS_SIGN_UP_EXTRA, which == 1))
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .create()

    companion object {
        private const val IS_SIGN_UP_EXTRA = "com.lorvirex.earthquake.usecases.user.ui.IS_SIGN_UP_EXTRA"
    }
}
