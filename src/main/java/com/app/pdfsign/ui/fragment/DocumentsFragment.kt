/*
 * Shows a selectable list of documents, lets the user sign the selected ones, and reports progress
 * and failures of the signing run. onViewCreated binds the views, then LiveData from the view
 * model drives the screen: loadingStateData switches between the list layout and the processing
 * layout, and protocolsData fills the adapter. Event LiveData open a preview or show an error
 * dialog once per event. Signing starts when the bottom sheet reports its OK click through
 * clicked(), which passes the adapter's current selection to the view model.
 */
package com.app.pdfsign.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.pdfsign.R
import com.app.pdfsign.adapter.DocumentsAdapter
import com.app.pdfsign.network.ProtocolRow
import com.app.pdfsign.ui.dialog.SigningBottomSheet
import com.app.pdfsign.ui.fragment.base.BaseFragment
import com.app.pdfsign.utils.AppPrefs
import com.app.pdfsign.utils.formatTitle
import com.app.pdfsign.utils.toPx
import com.app.pdfsign.utils.loadingstate.LoadingState
import com.app.pdfsign.viewmodel.DocumentsViewModel
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

class DocumentsFragment : BaseFragment<DocumentsViewModel>(), SigningBottomSheet.OkClickedListener {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var contentLayout: ViewGroup
    private lateinit var processingLayout: ViewGroup
    private lateinit var toolbar: MaterialToolbar
    private lateinit var documentsRecycler: RecyclerView
    private lateinit var signBtn: ExtendedFloatingActionButton

    private lateinit var statusText: TextView
    private lateinit var actionButton: MaterialButton

    private lateinit var failedTitle: TextView
    private lateinit var failedText: TextView

    /**
     * The adapter is built when the fragment is constructed, before any view exists. Its lambda
     * reads viewModel only when an item invokes it, so building the adapter early does not need
     * the view model yet.
     */
    private val adapter = DocumentsAdapter(76.toPx.toInt()) { viewModel.preview(it) }

    override fun layoutId(): Int = R.layout.fragment_documents

    override fun viewModel(): Class<DocumentsViewModel> =
        DocumentsViewModel::class.java

    /**
     * All findViewById lookups must come before the listeners and observers below, because they
     * read these lateinit fields and reading one before assignment throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh)
        contentLayout = findViewById(R.id.content_layout)
        processingLayout = findViewById(R.id.processing_layout)
        toolbar = findViewById(R.id.toolbar)
        documentsRecycler = findViewById(R.id.documents_recycler)
        signBtn = findViewById(R.id.sign_button)
        statusText = findViewById(R.id.status_text)
        actionButton = findViewById(R.id.action_button)
        failedTitle = findViewById(R.id.failed_title)
        failedText = findViewById(R.id.failed_text)

        // Pulling to refresh only asks the view model to reload; the spinner is then driven by the
        // LOADING and LOADED states in the observer.
        swipeRefreshLayout.setOnRefreshListener { viewModel.load() }
        toolbar.setNavigationIcon(R.drawable.ic_select_all)
        toolbar.setNavigationOnClickListener { adapter.selectAll() }
        toolbar.inflateMenu(R.menu.documents_menu)

        // First menu item closes the app unless documents are still loading
        toolbar.menu.getItem(0).setOnMenuItemClickListener {
            if (viewModel.loadingStateData.value != LoadingState.LOADING) {
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            true
        }

        documentsRecycler.layoutManager = LinearLayoutManager(requireContext())
        documentsRecycler.adapter = adapter

        signBtn.setOnClickListener {
            // With nothing selected the sheet is not opened. Otherwise the selection count goes
            // into the sheet text, so three selected rows put "3" into connect_token.
            if (adapter.selectedDocuments().isEmpty()) return@setOnClickListener
            SigningBottomSheet.newInstance(
                getString(R.string.signing),
                getString(R.string.connect_token, adapter.selectedDocuments().size.toString())
            ).show(childFragmentManager, "ModalBottomSheet")
        }

        // One button serves both phases. While processing it cancels the run; once
        // loadingStateData is PROCESSING_FINISHED it confirms with ok(). Its label and icon are
        // switched in the state observer.
        actionButton.setOnClickListener {
            if (viewModel.loadingStateData.value == LoadingState.PROCESSING_FINISHED) {
                viewModel.ok()
            } else {
                viewModel.cancel()
            }
        }

        // LOADING, LOADED and ERROR show the list layout; both processing states show the
        // processing layout. The sign button is disabled during LOADING and PROCESSING. Any other
        // state leaves the views as they were.
        viewModel.loadingStateData.observe(viewLifecycleOwner) {
            when (it) {
                LoadingState.LOADING -> {
                    contentLayout.visibility = View.VISIBLE
                    processingLayout.visibility = View.GONE

                    swipeRefreshLayout.isRefreshing = true
                    signBtn.isEnabled = false
                }
                LoadingState.LOADED, LoadingState.ERROR -> {
                    contentLayout.visibility = View.VISIBLE
                    processingLayout.visibility = View.GONE

                    swipeRefreshLayout.isRefreshing = false
                    signBtn.isEnabled = true
                }
                LoadingState.PROCESSING -> {
                    contentLayout.visibility = View.GONE
                    processingLayout.visibility = View.VISIBLE

                    swipeRefreshLayout.isRefreshing = true
                    signBtn.isEnabled = false
                    actionButton.setText(android.R.string.cancel)
                    actionButton.setIconResource(R.drawable.ic_clear)
                }
                LoadingState.PROCESSING_FINISHED -> {
                    contentLayout.visibility = View.GONE
                    processingLayout.visibility = View.VISIBLE

                    swipeRefreshLayout.isRefreshing = false
                    signBtn.isEnabled = true
                    actionButton.setText(android.R.string.ok)
                    actionButton.setIconResource(R.drawable.ic_done)
                }
                else -> {}
            }
        }

        viewModel.eventsData.observe(viewLifecycleOwner) {
            // Events fire once: a consumed event delivered again, for example when the observer
            // re-attaches, is skipped. Only the preview type is consumed here; events of other
            // types are left unconsumed.
            if (it.isConsumed()) return@observe

            if (it.type() == DocumentsViewModel.EVENT_TYPE_OPEN_PREVIEW) {
                val intent = Intent(Intent.ACTION_VIEW)
                // The payload is a URI string, and opening it is handed to whatever app handles
                // ACTION_VIEW.
                intent.data = Uri.parse(it.consume() as String)
                startActivity(intent)
            }
        }

        viewModel.errorsData.observe(viewLifecycleOwner) { event ->
            if (event.isConsumed()) return@observe

            // The payload must be a Pair whose first value is the dialog title and whose second is
            // the message, both CharSequence; any other payload makes the casts throw.
            val error = event.consume() as Pair<*, *>
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(error.first as CharSequence)
                .setMessage(error.second as CharSequence)
                .setIcon(R.drawable.ic_clear_dialog)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }

        viewModel.protocolsData.observe(viewLifecycleOwner) {
            adapter.documents = it
        }

        viewModel.documentsProcessedData.observe(viewLifecycleOwner) {
            // The pair's first and second values are formatted into processed_count, so (2, 5)
            // fills the string with "2" and "5".
            statusText.text = getString(R.string.processed_count, it.first.toString(), it.second.toString())
        }

        viewModel.failedProtocolsData.observe(viewLifecycleOwner) {
            // An empty failure list hides both the title and the text.
            failedTitle.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            failedText.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE

            // Each failure becomes a bold formatted title, a colon, then its message, joined by
            // newlines. Two failures therefore give two lines.
            failedText.text = it.joinTo(SpannableStringBuilder(), "\n") { elem ->
                Html.fromHtml("<b>${elem.first.formatTitle(requireContext())}</b>: ${elem.second}")
            }
        }
    }

    /**
     * The bottom sheet calls this when the user confirms. It signs the current selection with the
     * stored password, or with an empty string when none is stored.
     */
    override fun clicked() {
        viewModel.signDocuments(adapter.selectedDocuments(), AppPrefs.password ?: "")
    }
}
