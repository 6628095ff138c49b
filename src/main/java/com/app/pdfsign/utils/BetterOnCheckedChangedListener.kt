/*
 * Wraps a checked-change listener and forwards events only while enabled is true.
 */
package com.app.pdfsign.utils

import android.widget.CompoundButton

class BetterOnCheckedChangedListener(private val origListener: CompoundButton.OnCheckedChangeListener) :
    CompoundButton.OnCheckedChangeListener {

    /**
     * While false, events are dropped rather than queued, so nothing replays when it is set back
     * to true.
     */
    var enabled: Boolean = true

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (enabled) origListener.onCheckedChanged(buttonView, isChecked)
    }
}
