/*
 * Reads the CSP provider's license status and publishes it as display text plus a permanent flag.
 * It loads once when the view model is created and again after every attempt to set a new license
 * number.
 */
package com.app.pdfsign.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.app.pdfsign.R
import com.app.pdfsign.viewmodel.base.BaseViewModel
import ru.CryptoPro.JCSP.CSPConfig

class LicenseViewModel(application: Application): BaseViewModel(application) {

    val licenseData = MutableLiveData<LicenseData>()

    init { loadLicense() }

    /**
     * expiringIn holds text ready to show, and permanent is true only for license type 2.
     */
    data class LicenseData(val expiringIn: String, val permanent: Boolean)

    fun setLicense(number: String) {
        // a non-zero status means the license number was rejected
        if (CSPConfig.INSTANCE.getCSPProviderInfo()
                .license
                .checkAndSave(number, false) != 0)
            Toast.makeText(getApplication<Application>(), R.string.invalid_license, Toast.LENGTH_SHORT).show()
        /**
         * Reloads even after a rejected number, so observers always receive the license state
         * currently stored.
         */
        loadLicense()
    }

    /**
     * Values are sent with postValue, so this can run from any thread.
     */
    private fun loadLicense() {
        with(CSPConfig.INSTANCE.getCSPProviderInfo()) {
            license.run {
                // status 1: invalid license, status 2: expired license
                when (checkAndSave()) {
                    1 -> {
                        licenseData.postValue(LicenseData(context.getString(R.string.invalid_license), false))
                    }

                    2 -> {
                        licenseData.postValue(LicenseData(context.getString(R.string.expired_license), false))
                    }
                    else -> {
                        // license type 2 is a permanent license
                        when (licenseType) {
                            2 -> {
                                licenseData.postValue(LicenseData(context.getString(R.string.permanent_license), true))
                            }

                            else -> {
                                // For example, 30 remaining days fill the days_left string with
                                // "30" and leave permanent false.
                                licenseData.postValue(LicenseData(context.getString(R.string.days_left, expiredThroughDays.toString()), false))
                            }
                        }
                    }
                }
            }
        }
    }
}
