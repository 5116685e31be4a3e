package de.ixmedor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start: does the host's part and no more. Starts the stubs/ servers and points the app at
 * them, launches the real MainActivity as Android would, lets it run until idle, prints the text
 * that the screen shows and writes a screenshot to target/start-screen.png.
 *
 *     mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Field initializers run before the rule launches MainActivity, so the app sees both URLs from
     * its first read.
     */
    private val tcgdex = TcgdexStub.start().also { System.setProperty("cardcase.tcgdex.url", it.url) }
    private val beta = BetaServiceStub.start().also { System.setProperty("cardcase.beta.url", it.url) }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        try {
            app.waitForIdle()
            println("Screen at start: " + screenText())
            // Moves the test clock 2 s so delayed startup work runs before the second look.
            app.mainClock.advanceTimeBy(2_000)
            app.waitForIdle()
            println("Screen when idle: " + screenText())
            val screenshot = File(System.getProperty("user.dir"), "target/start-screen.png")
            screenshot.parentFile.mkdirs()
            screenshot.outputStream().use {
                val view = app.activity.window.decorView
                // GraphicsMode NATIVE makes view.draw produce real pixels; without it the bitmap
                // would stay blank.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            println("Screenshot: $screenshot")
        } finally {
            // These servers are started per instance, not by a rule, so they are closed here even
            // when the test fails.
            tcgdex.close()
            beta.close()
        }
    }

    /**
     * The unmerged tree reports each node's own text. texts() walks it depth-first, description
     * before text.
     */
    private fun screenText(): String =
        app.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::texts).joinToString(" | ")

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap(::texts)
}
