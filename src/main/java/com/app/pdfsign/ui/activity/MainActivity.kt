/*
 * Inflates the activity layout, creates a navigator that swaps fragments built by
 * MyFragmentBuilder into the container view, and opens the "auth" screen.
 */
package com.app.pdfsign.ui.activity

import android.os.Bundle
import com.app.pdfsign.R
import com.app.pdfsign.ui.activity.base.BaseActivity
import com.app.pdfsign.utils.fragments.FragmentNavigator
import com.app.pdfsign.utils.fragments.MyFragmentBuilder
import com.app.pdfsign.viewmodel.MainViewModel

class MainActivity : BaseActivity<MainViewModel>() {

    lateinit var fragmentNavigator: FragmentNavigator


    override fun viewModel(): Class<MainViewModel> = MainViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        fragmentNavigator =
            FragmentNavigator(supportFragmentManager, R.id.container, MyFragmentBuilder)
        // On restore the fragment manager has already brought back the previous screen, so
        // switching again here would replace it.
        if (savedInstanceState == null) fragmentNavigator.switchTo("auth")

    }


}
