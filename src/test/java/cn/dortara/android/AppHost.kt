package cn.dortara.android

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidkeystore.AndroidKeyStoreProvider
import com.dortara.approval.core.StandInApp
import com.dortara.wallet.collect.lib.common.LockUtils
import dispatchserver.DispatchServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Shared Robolectric host of the app (MainApp and its screens) against the dispatch server
 * stand-in. Call [prepare] from a `@BeforeClass @JvmStatic` method: Robolectric creates the
 * Application before each test method, after @BeforeClass. Then [launch] starts the app as the
 * launcher does; [showing] follows the activities the app starts.
 */
object AppHost {
    /** The dispatch server stand-in the app talks to (127.0.0.1, a free port). */
    lateinit var server: DispatchServer
        private set

    private val controllers = mutableListOf<ActivityController<out Activity>>()
    /** Each controller's lifecycle state: 3 resumed, 2 paused, 1 stopped. */
    private val states = HashMap<ActivityController<out Activity>, Int>()

    /**
     * Before the Application is created: installs the AndroidKeyStore stand-in, starts the dispatch
     * server stand-in and points dispatch.httpUrl / dispatch.socketUrl at it. Idempotent.
     */
    @JvmStatic
    @Synchronized
    fun prepare(): DispatchServer {
        if (::server.isInitialized) return server
        AndroidKeyStoreProvider.install()
        val dir = Files.createTempDirectory("app-host").toFile()
        val srv = DispatchServer(StandInApp.stateFile(), File(dir, "dispatch")).start(port = 0)
        System.setProperty("dispatch.httpUrl", srv.httpBaseUrl)
        System.setProperty("dispatch.socketUrl", srv.socketBaseUrl)
        Runtime.getRuntime().addShutdownHook(Thread { srv.stop() })
        server = srv
        return srv
    }

    /** The running Application. */
    val app: MainApp get() = RuntimeEnvironment.getApplication() as MainApp

    /** Starts the app as the launcher does (its MAIN/LAUNCHER activity) and returns [showing]. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        open(intent)
        return showing()
    }

    /**
     * Runs the main looper's due tasks, after moving its clock on by [ms] (posted delays, e.g. the
     * splash's 2 s), then once more for what they posted.
     */
    fun idle(ms: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        if (ms > 0) looper.idleFor(Duration.ofMillis(ms)) else looper.idle()
        looper.idle()
    }

    /**
     * Idles the main looper (its clock moving [stepMs] a round) until [done], for work that other
     * threads post to it; fails after [timeoutMs] of real time.
     */
    fun until(timeoutMs: Long = 15_000, stepMs: Long = 100, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            idle(stepMs)
            Thread.sleep(10)
        }
    }

    /**
     * The activity now showing: starts (create, start, resume) each activity the app asked for,
     * pausing and stopping the one below and destroying finished ones, as the system would.
     */
    fun showing(): Activity {
        idle()
        // settling runs the looper, which may start another activity (e.g. a finished check's target)
        do {
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                    controllers.forEach { if (!it.get().isFinishing) it.get().finish() }
                }
                open(next)
            }
            settle()
        } while (shadowOf(app).peekNextStartedActivity() != null)
        return controllers.lastOrNull { !it.get().isFinishing }?.get() ?: error("no activity showing")
    }

    /** The screen turns: the top activity is made again from its saved state, as the system does. */
    fun turnScreen(): Activity {
        val top = controllers.last { !it.get().isFinishing }
        top.recreate()
        idle()
        return top.get()
    }

    /** The user goes to the launcher: every activity of the app pauses and stops. */
    fun pressHome() {
        controllers.forEach { moveTo(it, 1) }
        idle()
    }

    /** Presses the splash's root-check dialog button "Proceed anyway", as a person would. */
    fun pressProceedAnyway() = pressDialogButton(app.getString(com.dortara.android_base.R.string.proceed_anyway))

    /** Presses the button labelled [label] of the showing dialog, then idles. */
    fun pressDialogButton(label: String) {
        val dialog = showingDialog() ?: error("no dialog showing")
        val button = views(dialog.window!!.decorView).filterIsInstance<Button>()
            .firstOrNull { it.isShown && it.text.toString() == label } ?: error("no button \"$label\"")
        button.performClick()
        idle()
    }

    /** The dialog now showing, if any. */
    fun showingDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /**
     * The visible texts of [activity] (or of the showing dialog over it): each shown TextView's
     * text, or an empty EditText's hint, in layout order.
     */
    fun texts(activity: Activity? = null): List<String> {
        val root = (if (activity == null) showingDialog()?.window else activity.window)?.decorView
            ?: showing().window.decorView
        return views(root).filterIsInstance<TextView>().filter { it.isShown }.mapNotNull {
            val t = if (it is EditText && it.text.isNullOrEmpty()) it.hint else it.text
            t?.toString()?.trim()?.takeIf { s -> s.isNotEmpty() }
        }
    }

    /** Writes a PNG of [activity]'s screen, with the showing dialog drawn over it (NATIVE graphics). */
    fun screenshot(activity: Activity, file: File): File {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        showingDialog()?.window?.decorView?.let {
            canvas.save()
            canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Brings the app to registered (and, when [unlock], unlocked with its work and websocket
     * session running) through the core calls of StandInApp's register and unlock steps, with
     * [StandInApp.PASSWORD]; call after the Application exists and before [launch].
     */
    fun register(unlock: Boolean = true) {
        StandInApp.register(server)
        if (unlock) {
            StandInApp.unlock(server)
            LockUtils.unlock()
            idle()
        }
    }

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className, true, app.classLoader).asSubclass(Activity::class.java)
        // a singleTop activity on top takes the intent itself, as the system does
        val top = controllers.lastOrNull { !it.get().isFinishing }
        if (top?.get()?.javaClass == cls && app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            top.newIntent(intent)
            return
        }
        controllers.filter { states[it] == 3 }.forEach { moveTo(it, 2) }
        val c = Robolectric.buildActivity(cls, intent).setup()
        controllers += c
        states[c] = 3
    }

    /** Stops what lies under the top activity and destroys finished ones. */
    private fun settle() {
        idle()
        val top = controllers.lastOrNull { !it.get().isFinishing }
        for (c in controllers.toList()) {
            if (c.get().isFinishing) {
                moveTo(c, 0)
                controllers.remove(c)
                states.remove(c)
            } else if (c !== top) moveTo(c, 1)
        }
        idle()
    }

    private fun moveTo(c: ActivityController<out Activity>, state: Int) {
        var s = states[c] ?: 3
        if (s > 2 && state <= 2) { c.pause(); s = 2 }
        if (s > 1 && state <= 1) { c.stop(); s = 1 }
        if (state == 0 && !c.get().isDestroyed) c.destroy()
        states[c] = state
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
