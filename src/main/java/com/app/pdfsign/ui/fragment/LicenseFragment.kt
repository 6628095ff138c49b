/*
 * Shows the license screen. After the base class's onViewCreated, it binds the views and wires
 * both the toolbar navigation and the back button to pop the back stack. A dialog sends the
 * entered serial to the view model's setLicense. Every value the view model publishes on
 * licenseData is rendered as the fixed prefix followed by its expiringIn text.
 */
package com.app.pdfsign.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.pdfsign.R
import com.app.pdfsign.ui.fragment.base.BaseFragment
import com.app.pdfsign.viewmodel.LicenseViewModel
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class LicenseFragment : BaseFragment<LicenseViewModel>() {

    /**
     * Fixed header placed before the expiry text on every licenseData update; the trailing blank
     * line puts expiringIn on its own paragraph.
     */
    private val prefix = "Криптопровайдер:\nКриптоПро CSP\nВерсия: 5.0.42506\n\n"

    /**
     * These lateinit views are assigned only in onViewCreated; touching them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toolbar: MaterialToolbar
    private lateinit var licenseText: TextView
    private lateinit var licenseButton: MaterialButton
    private lateinit var backBtn: MaterialButton

    override fun layoutId() = R.layout.fragment_license

    override fun viewModel() = LicenseViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = findViewById(R.id.toolbar)
        licenseText = findViewById(R.id.license_text)
        licenseButton = findViewById(R.id.license_button)
        backBtn = findViewById(R.id.back_button)

        toolbar.setNavigationOnClickListener {
            parentActivityNavigator.popBackStack()
        }

        backBtn.setOnClickListener {
            parentActivityNavigator.popBackStack()
        }

        licenseButton.setOnClickListener {
            // Dialog content view together with its serial number input field
            val res: Pair<View, EditText> = run {
                // No parent is passed when inflating; the view gets its container only when
                // setView hands it to the dialog.
                requireActivity().layoutInflater
                    .inflate(R.layout.dialog_license, null, false)
                    .run {
                        Pair(this,
                            findViewById(R.id.serial_text)
                        )
                    }
            }
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.license_activation)
                .setView(res.first)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    viewModel.setLicense(res.second.text.toString().trim())
                }
                .setNeutralButton(android.R.string.cancel, null)
                .show()
        }

        // Bound to viewLifecycleOwner, so the observer is dropped when the view is destroyed and
        // is not doubled when the view is recreated.
        viewModel.licenseData.observe(viewLifecycleOwner) { data ->
            licenseText.text = "$prefix${data.expiringIn}"
        }
    }
}
