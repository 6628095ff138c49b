/*
 * Runs the two example programs and captures what they print. It checks that both report the same
 * five results. It also checks that the second leaves the key container the first created
 * unchanged, byte for byte. user.home points at a temporary folder, so the HDIMAGE store is
 * created there.
 */
package com.app.pdfsign

import BriteRa.LogPerformanceExample
import BriteRa.LogPerformanceExample2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogPerformanceExampleTest {
    @get:Rule
    val home = TemporaryFolder()

    /**
     * Swaps System.out for the call and restores it in finally. It keeps each non-blank line up to
     * ": ", so values after that point are ignored.
     */
    private fun printed(main: (Array<String>) -> Unit): List<String> {
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            main(arrayOf())
        } finally {
            System.setOut(console)
        }
        return out.toString().lines().filter { it.isNotBlank() }.map { it.substringBefore(": ") }
    }

    @Test
    fun bothProgramsPrintFiveResultsFromTheKt2001Container() {
        val userHome = System.getProperty("user.home")
        // Restored in finally, so later tests see the real home.
        System.setProperty("user.home", home.root.path)
        try {
            val results = (1..5).map { "Result$it" }
            assertEquals(results, printed(LogPerformanceExample::main))
            // Points at the container the first program wrote under the temporary home.
            val store = File(home.root, ".hdimage/HDImageStore.bks")
            val created = store.readBytes()

            assertEquals(results, printed(LogPerformanceExample2::main))
            // The second program must use the container without rewriting it.
            assertArrayEquals(created, store.readBytes())
        } finally {
            System.setProperty("user.home", userHome)
        }
    }
}
