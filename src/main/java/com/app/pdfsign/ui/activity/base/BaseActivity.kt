package com.app.pdfsign.ui.activity.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Base activity that gets the view model named by viewModel() in onCreate, scoped to the activity
 * as BaseFragment scopes its model to the fragment.
 */
abstract class BaseActivity<T : AndroidViewModel> : AppCompatActivity() {

    lateinit var viewModel: T
        private set

    abstract fun viewModel(): Class<T>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(viewModel())
    }
}
