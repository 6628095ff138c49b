package com.app.pdfsign

import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.app.pdfsign.utils.AppPrefs
import laboratory.LaboratoryServer
import org.junit.Test

/**
 * The start: the app as a device runs it, under Robolectric, against the laboratory server
 * stand-in; prints what the sign-in screen shows. Not a test: run it with mvn -B test -Dtest=DeviceRun
 */
class DeviceRun : AppTestBase() {

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is Spinner -> (0 until (view.adapter?.count ?: 0)).map { "[key] " + view.adapter.getItem(it) }
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        AppPrefs.domain = domain
        val activity = launch()
        waitUntil { activity.keysLoaded() }
        println("Laboratory server stand-in: https://$domain/api/")
        println("Sign-in screen:")
        texts(activity.current().requireView()).forEach { println("  " + it.replace("\n", " / ")) }
    }
}
