/*
 * Shows a bottom sheet whose two texts come from the arguments bundle written by newInstance, and
 * reports a tap on OK to the fragment that hosts it. Tapping OK is the only action that reaches
 * other code; both controls close the sheet.
 */
package com.app.pdfsign.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.app.pdfsign.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Confirmation sheet with a title and a text. OK calls clicked() on the fragment that showed it
 * (through its childFragmentManager) and closes; the close control only closes.
 */
class SigningBottomSheet : BottomSheetDialogFragment() {

    /**
     * The parent fragment must implement this interface. The OK handler casts parentFragment to
     * it, so a sheet shown from an activity, or from a fragment without it, throws on OK.
     */
    interface OkClickedListener {
        fun clicked()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_signing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the sheet was built without newInstance. A missing key only
        // sets null text.
        view.findViewById<TextView>(R.id.title).text = requireArguments().getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.text).text = requireArguments().getString(ARG_TEXT)
        view.findViewById<View>(R.id.ok_btn).setOnClickListener {
            (parentFragment as OkClickedListener).clicked()
            // dismiss runs after clicked(), so the host's handler runs while the sheet is still
            // attached.
            dismiss()
        }
        view.findViewById<View>(R.id.close_item).setOnClickListener { dismiss() }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"

        /**
         * Texts go through arguments rather than fields, so the system can rebuild the sheet with
         * the same texts after the fragment is recreated.
         */
        fun newInstance(title: String, text: String) = SigningBottomSheet().apply {
            arguments = bundleOf(ARG_TITLE to title, ARG_TEXT to text)
        }
    }
}
