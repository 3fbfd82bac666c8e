package com.renvovel.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.renvovel.app.data.PrefsManager
import com.renvovel.stubs.BusinessServerStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start, as the host runs it (README: `mvn -B test -Dtest=LaunchApp`): the server stand-in of
 * stubs/ on 127.0.0.1, the server URL setting pointed at it, and the activity of the manifest's
 * launcher intent; the screen it ends on is saved as target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    private fun show(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().visible().get()
    }

    @Test
    fun start() {
        val stub = BusinessServerStub().start()
        val app = RuntimeEnvironment.getApplication()
        PrefsManager(app).serverUrl = stub.url
        var activity = show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (activity.isFinishing) activity = show(shadowOf(activity).nextStartedActivity ?: break)

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} shown; screen saved to target/app-start.png")
        stub.stop()
    }
}
