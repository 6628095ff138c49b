/*
 * Supplies FragmentNavigator with a new fragment for each known tag.
 */
package com.app.pdfsign.utils.fragments

import androidx.fragment.app.Fragment
import com.app.pdfsign.ui.fragment.AuthFragment
import com.app.pdfsign.ui.fragment.DocumentsFragment
import com.app.pdfsign.ui.fragment.LicenseFragment

object MyFragmentBuilder: FragmentNavigator.FragmentBuilder {

    override fun getFragment(tag: String?): Fragment {
        // Each call creates a fresh instance, and a null or unrecognised tag falls through to an
        // empty plain Fragment rather than failing.
        return when(tag) {
            "license" -> LicenseFragment()
            "auth" -> AuthFragment()
            "docs" -> DocumentsFragment()
            else -> Fragment()
        }
    }

}
