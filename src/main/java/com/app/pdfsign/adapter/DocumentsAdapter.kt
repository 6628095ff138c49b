/*
 * Lists ProtocolRow documents in a RecyclerView with a selection checkbox and a preview button per
 * row. The selected list runs parallel to documents by index. Each view holder writes checkbox
 * changes back into it and rebinds from it. previewClick gets the row's document on each preview
 * tap.
 */
package com.app.pdfsign.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.pdfsign.R
import com.app.pdfsign.network.ProtocolRow
import com.app.pdfsign.utils.BetterOnCheckedChangedListener
import com.app.pdfsign.utils.formatTitle
import com.app.pdfsign.utils.toPx
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.checkbox.MaterialCheckBox

class DocumentsAdapter(
    private val bottomMargin: Int = 0,
    private val previewClick:(ProtocolRow)->Unit
): RecyclerView.Adapter<DocumentsAdapter.DocumentViewHolder>() {

    var documents = listOf<ProtocolRow>()
        set(value) {
            // A new document list resets the selection to all-false with the same size, so indices
            // stay aligned before the full refresh.
            field = value
            selected = value.map { false }.toMutableList()
            notifyDataSetChanged()
        }

    /**
     * onBindViewHolder and the checkbox listener index this by position, so any list put here must
     * match documents in size.
     */
    var selected = mutableListOf<Boolean>()

    /**
     * Keeps list order: with selected [true, false, true], the result is documents 0 and 2.
     */
    fun selectedDocuments() = selected.mapIndexed { index, b -> if (b) documents[index] else null }.filterNotNull()

    fun selectAll() {
        // Acts as a toggle: if every row is selected, all are cleared, otherwise all are selected.
        // So [true, false] becomes [true, true]. An empty list stays empty.
        val allSelected = selected.all { it }
        selected = selected.map { !allSelected }.toMutableList()
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        return DocumentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_document, parent, false))
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        holder.bindTo(documents[position], selected[position])
    }

    override fun getItemCount() = documents.size

    inner class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val card = itemView.findViewById<MaterialCardView>(R.id.card)
        private val signCheckBox: MaterialCheckBox = itemView.findViewById(R.id.sign_checkbox)
        private val titleText: TextView = itemView.findViewById(R.id.title)
        private val addressText: TextView = itemView.findViewById(R.id.address_text)
        private val previewButton: MaterialButton = itemView.findViewById(R.id.preview_button)

        /**
         * Reads the adapter's selected property on each change, so it writes into the new list
         * that selectAll puts in place.
         */
        private val onCheckedChangedListener = BetterOnCheckedChangedListener { btn, isChecked ->
            selected[bindingAdapterPosition] = isChecked
        }

        init {
            previewButton.setOnClickListener {
                // The position is looked up at tap time, so the click follows the row even after
                // items move.
                previewClick(documents[bindingAdapterPosition])
            }
            signCheckBox.setOnCheckedChangeListener(onCheckedChangedListener)
        }

        fun bindTo(document: ProtocolRow, selected: Boolean) {
            // The listener's enabled flag is cleared while the stored state goes into the
            // checkbox, so restoring it on a recycled view is kept apart from a user change.
            onCheckedChangedListener.enabled = false
            signCheckBox.isChecked = selected
            onCheckedChangedListener.enabled = true
            titleText.text = document.formatTitle(titleText.context)
            addressText.text = document.address

            (card.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // this@DocumentsAdapter is needed because apply's receiver has its own
                // bottomMargin. The last row gets the adapter's margin (default 0), and every
                // other row gets 5.toPx.
                bottomMargin = if (bindingAdapterPosition != itemCount - 1) 5.toPx.toInt() else this@DocumentsAdapter.bottomMargin
            }
        }

    }

}
