package ru.torlevel.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * The README's start command: brings up the stand-in server, points the app at it, launches
 * MainActivity under Robolectric, prints the texts of the screen it shows and, where Robolectric's
 * native graphics load, saves a PNG of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // A missing or non-numeric torlevel.server.port gives 0, and binding port 0 lets the
        // system choose a free port, which root then reports.
        val server = StandInServer(port = System.getProperty("torlevel.server.port")?.toIntOrNull() ?: 0)
        System.setProperty("torlevel.api.root", server.root)
        println("Stand-in server: ${server.root}")
        ActivityScenario.launch(MainActivity::class.java).use {
            // Moves the test clock two seconds ahead and then waits for idle, so delayed work on
            // the first screen has run before the texts are read.
            compose.mainClock.advanceTimeBy(2_000)
            compose.waitForIdle()
            println("Screen texts:")
            // The unmerged tree keeps each node's own text instead of folding children into their
            // parent.
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                val file = File("target/start-screen.png")
                file.outputStream().use { out ->
                    compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                println("Screenshot: ${file.absolutePath}")
            }
        }
        server.stop()
    }

    /**
     * Walks depth first: a node's text, then its content description in brackets, then its
     * children; a node with several text values gives one space-joined line.
     */
    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" },
        ) + node.children.flatMap { texts(it) }
}
