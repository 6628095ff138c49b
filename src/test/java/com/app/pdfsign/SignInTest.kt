package com.app.pdfsign

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test

class SignInTest : AppTestBase() {

    @Test
    fun signsInWithTheTokenKey() {
        val activity = signIn()
        assertEquals("docs", activity.current().tag)
    }
}
