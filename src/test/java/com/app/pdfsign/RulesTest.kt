/*
 * Unit checks of small rules the app relies on. They cover one-time event data and server errors
 * raised from the body whatever the HTTP status. They also cover how error bodies are formatted,
 * the order and read-only state of the key store types, and the navigator's back stack.
 */
package com.app.pdfsign

import android.os.Looper
import com.app.pdfsign.network.ErrorResponseBody
import com.app.pdfsign.network.SerialCodeResponseBody
import com.app.pdfsign.network.checkErrorAndConvert
import com.app.pdfsign.ui.activity.MainActivity
import com.app.pdfsign.utils.Event
import com.app.pdfsign.utils.FromServerException
import com.app.pdfsign.utils.SDKUtils
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun eventDataIsHandedOutOnce() {
        val event = Event("error", "data")
        assertEquals("error", event.type())
        assertFalse(event.isConsumed)
        // Data is handed out once; the second consume returns null.
        assertEquals("data", event.consume<String>())
        assertNull(event.consume<String>())

        val bare = Event("restart")
        // For an event without data, reading the type marks it consumed.
        bare.type()
        assertTrue(bare.isConsumed)
    }

    @Test
    fun serverErrorsAreRaisedWhateverTheStatus() {
        // Every reply has status 200, so any exception must come from the body.
        fun reply(body: String) = Response.Builder().request(Request.Builder().url("https://127.0.0.1/").build())
            .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(body.toResponseBody()).build()

        val error = assertThrows(FromServerException::class.java) {
            reply("""{"title":"Ошибка","mess":"Нет доступа"}""").checkErrorAndConvert(SerialCodeResponseBody::class.java)
        }
        assertEquals("Ошибка" to "Нет доступа", error.title to error.mess)
        assertThrows(FromServerException::class.java) {
            // A body with mess alone still counts as an error.
            reply("""{"mess":"Нет доступа"}""").checkErrorAndConvert(SerialCodeResponseBody::class.java)
        }
        // A body with ok true converts to the requested type.
        assertEquals("c0de", reply("""{"ok":true,"code":"c0de"}""").checkErrorAndConvert(SerialCodeResponseBody::class.java).code)
    }

    @Test
    fun formattedErrorJoinsTitleAndMessage() {
        // Both fields null give "ERROR", and a title alone stands alone. A title and message are
        // joined by ". ", even when the title is null and prints as "null".
        assertEquals("ERROR", ErrorResponseBody(null, null).formattedError)
        assertEquals("Ошибка", ErrorResponseBody("Ошибка", null).formattedError)
        assertEquals("Ошибка. Нет доступа", ErrorResponseBody("Ошибка", "Нет доступа").formattedError)
        assertEquals("null. Нет доступа", ErrorResponseBody(null, "Нет доступа").formattedError)
    }

    @Test
    fun keyStoreTypesListHdimageFirstAndReadOnly() {
        val types = SDKUtils.getKeyStoreTypeList()
        // HDIMAGE comes first, and the returned list rejects changes.
        assertEquals(listOf("HDIMAGE", "PCSC"), types)
        assertThrows(UnsupportedOperationException::class.java) { (types as MutableList<String>).add("MY") }
    }

    @Test
    fun navigatorBackStackBringsBackTheHiddenFragment() {
        val navigator = Robolectric.buildActivity(MainActivity::class.java).setup().get().fragmentNavigator
        val auth = navigator.currentFragment

        // Switching to a back-stack fragment hides the current one rather than removing it.
        navigator.switchToBackStack("license")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("license", navigator.currentFragment.tag)
        assertTrue(auth.isHidden)

        // Popping removes the license fragment and shows the same auth instance again.
        navigator.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(auth, navigator.currentFragment)
        assertNull(navigator.findFragmentByTag("license"))
    }
}
