/*
 * Shows the connection form: a server URL and a reader choice prefilled from AppPrefs, a key alias
 * spinner and a password field. Clicks and chip changes go to AuthViewModel, and the fragment
 * reacts to four streams it observes from it. The loading state swaps the form for a loading
 * layout, one-off events navigate or launch intents, errors open a dialog, and the alias list
 * refills the spinner and turns the connect button into a restart button when it is empty.
 */
package com.app.pdfsign.ui.fragment

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.core.view.get
import androidx.lifecycle.Observer
import com.app.pdfsign.R
import com.app.pdfsign.ui.fragment.base.BaseFragment
import com.app.pdfsign.utils.AppPrefs
import com.app.pdfsign.utils.rebirth
import com.app.pdfsign.utils.loadingstate.LoadingState
import com.app.pdfsign.viewmodel.AuthViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout

class AuthFragment : BaseFragment<AuthViewModel>() {
    private lateinit var contentLayout: ViewGroup
    private lateinit var loadingLayout: ViewGroup

    private lateinit var serverUrlText: EditText
    private lateinit var readerChipGroup: ChipGroup
    private lateinit var jaCartaChip: Chip
    private lateinit var ruTokenChip: Chip
    private lateinit var aliasesSpinner: Spinner
    private lateinit var passwordText: EditText
    private lateinit var passwordTextLayout: TextInputLayout
    private lateinit var connectBtn: MaterialButton
    private lateinit var docsBtn: MaterialButton
    private lateinit var licenseBtn: MaterialButton


    override fun viewModel(): Class<AuthViewModel> = AuthViewModel::class.java


    override fun layoutId(): Int = R.layout.fragment_auth

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentLayout = findViewById(R.id.content_layout)
        loadingLayout = findViewById(R.id.loading_layout)

        serverUrlText = findViewById(R.id.server_text)
        readerChipGroup = findViewById(R.id.reader_chips_group)
        jaCartaChip = findViewById(R.id.jacarta_chip)
        ruTokenChip = findViewById(R.id.rutoken_chip)
        aliasesSpinner = findViewById(R.id.select_alias_spinner)
        passwordText = findViewById(R.id.key_password_text)
        passwordTextLayout = findViewById(R.id.key_password_text_layout)
        connectBtn = findViewById(R.id.connect_button)
        docsBtn = findViewById(R.id.docs_button)
        licenseBtn = findViewById(R.id.license_button)

        serverUrlText.setText(AppPrefs.domain)

        // AppPrefs.reader is used as a child position in the chip group, so a value of 1 checks
        // the second chip.
        readerChipGroup.check(readerChipGroup[AppPrefs.reader].id)
        // The checked chip id is turned back into its child position, so the view model gets the
        // same index scheme that AppPrefs.reader is read with above.
        readerChipGroup.setOnCheckedChangeListener { _, checkedId ->
            viewModel.changeReaderAndUpdateList(
                readerChipGroup.indexOfChild(
                    findViewById(
                        checkedId
                    )
                )
            )
        }

        // Without any aliases the button restarts the app instead of connecting
        connectBtn.setOnClickListener {
            // A null alias list counts as empty, so rebirth is also called before any list has
            // arrived. Otherwise the spinner position is passed as the alias index, with URL and
            // password trimmed.
            if ((viewModel.aliasesData.value?.size ?: 0) == 0) rebirth(requireContext())
            else viewModel.connect(
                serverUrlText.text.toString().trim(), aliasesSpinner.selectedItemPosition,
                passwordText.text.toString().trim()
            )
        }

        docsBtn.setOnClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://vendor.example/docs/spec/sign-etp-android"))
            )
        }

        licenseBtn.setOnClickListener {
            parentActivityNavigator.switchToBackStack("license")
        }

        // LOADED and ERROR both bring the form back so the user can retry. States not listed leave
        // visibility unchanged.
        viewModel.loadingStateData.observe(viewLifecycleOwner, Observer { loadingState ->

            when (loadingState) {

                LoadingState.LOADING -> {
                    contentLayout.visibility = View.GONE
                    loadingLayout.visibility = View.VISIBLE
                }

                LoadingState.LOADED, LoadingState.ERROR -> {
                    contentLayout.visibility = View.VISIBLE
                    loadingLayout.visibility = View.GONE
                }

                else -> {
                }


            }

        })

        viewModel.eventsData.observe(viewLifecycleOwner, Observer { event ->

            if (event.isConsumed) return@Observer

            // Event types not listed here are ignored.
            when (event.type()) {

                AuthViewModel.EVENT_TYPE_AUTHORIZED -> parentActivityNavigator.switchTo("docs")
                AuthViewModel.EVENT_TYPE_LICENSE_NEEDED -> parentActivityNavigator.switchToBackStack("license")
                AuthViewModel.EVENT_TYPE_RESTART -> rebirth(requireContext())
                // The system prompt is started without waiting for its result.
                AuthViewModel.EVENT_TYPE_ENABLE_BLUETOOTH -> startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))

            }

        })

        viewModel.errorsData.observe(viewLifecycleOwner, Observer { errorEvent ->

            if (errorEvent.isConsumed) return@Observer

            // The cast assumes every error payload is a title and message pair. consume() marks it
            // handled, so the same dialog is not shown again after the view is recreated.
            val (title, message) = (errorEvent.consume() as Pair<String, String>)

            // The dialog is not cancelable, so only the OK button closes it.
            MaterialAlertDialogBuilder(requireContext()).setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_clear_dialog).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null).show()

        })

        // An empty list shows restart text with a sync icon and hides the password field, matching
        // the click handler, which then calls rebirth.
        viewModel.aliasesData.observe(viewLifecycleOwner, Observer { aliases ->

            connectBtn.text = getString(if (aliases.isNotEmpty()) R.string.connect else R.string.restart)
            connectBtn.setIconResource(if (aliases.isNotEmpty()) R.drawable.ic_login else R.drawable.ic_sync)
            passwordTextLayout.visibility = if (aliases.isNotEmpty()) View.VISIBLE else View.GONE

            // Only the second element of each pair is shown. The list order is kept, so the
            // selected position lines up with the entry passed to connect.
            aliasesSpinner.adapter = ArrayAdapter(requireContext(), R.layout.item_spinner, aliases.map {
                it.second
            })

        })


    }


}
