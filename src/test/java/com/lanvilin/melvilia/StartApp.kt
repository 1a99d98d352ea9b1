package com.lanvilin.melvilia

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app from its launcher under Robolectric (its host here) against the backend replacement,
 * agrees to the protocol like a user, and shows the logged-in main screen (printed, and saved as a PNG).
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppRun.reset()
        val main = AppRun.startLoggedIn()
        AppRun.idle(1000)
        println("Backend: " + AppRun.server.baseUrl())
        println("Main screen shows:")
        AppRun.visibleTexts(main.window.decorView).forEach { println("  $it") }
        val png = File("target/start-main.png")
        AppRun.screenshot(main, png)
        println("Screenshot: " + png.absolutePath)
    }
}
