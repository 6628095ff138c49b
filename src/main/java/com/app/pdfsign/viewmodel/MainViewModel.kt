/*
 * Adds nothing to BaseViewModel and uses its loading, event and error streams as they are.
 */
package com.app.pdfsign.viewmodel

import android.app.Application
import com.app.pdfsign.viewmodel.base.BaseViewModel

class MainViewModel(application: Application): BaseViewModel(application)
