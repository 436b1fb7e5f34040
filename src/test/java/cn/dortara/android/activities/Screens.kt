package cn.dortara.android.activities

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.PowerManager
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.dortara.android.AppHost
import cn.dortara.android.R
import cn.dortara.android.adapter.AddressProxy
import cn.dortara.android.adapter.GroupedAddressListAdapter
import com.dortara.approval.core.StandInApp
import com.dortara.wallet.collect.lib.pages.PasswordCheckActivity
import com.dortara.wallet.collect.lib.pages.QrcodeScanActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.king.zxing.camera.CameraManager
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.robolectric.Shadows.shadowOf

/** Steps the screen tests share, on top of [AppHost]. */
object Screens {
    /** The stand-in's currency config entry of [currency]. */
    fun config(currency: String): JsonObject = AppHost.server.state.config.getAsJsonArray("currencies")
        .map { it.asJsonObject }.first { it["currency"].asString == currency }

    /**
     * Registers and unlocks the app, runs [before] (the device registered, its session up), starts
     * it as the launcher does (on a device that exempts it from battery optimizations), gets past
     * the root-check dialog and the password screen, and returns the home screen once its list is
     * set.
     */
    fun openHome(before: () -> Unit = {}): HomeActivity {
        AppHost.register()
        before()
        shadowOf(AppHost.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(AppHost.app.packageName, true)
        AppHost.launch()
        AppHost.pressProceedAnyway()
        AppHost.idle(2000)
        val check = AppHost.showing() as PasswordCheckActivity
        check.findViewById<EditText>(com.dortara.android_base.R.id.pwdEditView)!!.setText(StandInApp.PASSWORD)
        check.findViewById<View>(com.dortara.android_base.R.id.confirm_button)!!.performClick()
        AppHost.until { AppHost.showing() is HomeActivity }
        val home = AppHost.showing() as HomeActivity
        AppHost.until(stepMs = 10) { list(home).adapter != null }
        return home
    }

    fun list(activity: Activity): RecyclerView = when (activity) {
        is HomeActivity -> (activity.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment).viewBinding.listView
        is WithdrawAddressActivity -> (activity as FragmentActivity).supportFragmentManager.fragments[0].requireView().findViewById<RecyclerView>(R.id.listView)!!
        else -> activity.findViewById<RecyclerView>(R.id.listView)!!
    }

    /** Lays [list] out tall enough for every row to be bound, and returns its rows' views. */
    fun rows(list: RecyclerView): List<View> {
        AppHost.idle()
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 40000)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Taps the home row of [currency] and returns its withdraw addresses screen once filled. */
    fun openAddresses(home: HomeActivity, currency: String): WithdrawAddressActivity {
        val list = list(home)
        val nodes = (list.adapter as GroupedAddressListAdapter).data
        rows(list)[nodes.indexOfFirst { (it as AddressProxy).mainAddress.currency == currency }].performClick()
        val screen = AppHost.showing() as WithdrawAddressActivity
        AppHost.until(stepMs = 10) { (list(screen).adapter?.itemCount ?: 0) > 0 }
        return screen
    }

    fun text(row: View, id: Int): String = row.findViewById<TextView>(id)!!.text.toString()

    fun <T : View> views(root: View, type: Class<T>): List<T> =
        (listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), View::class.java) } else emptyList())
            .filterIsInstance(type)

    fun dialogView(id: Int): View = AppHost.showingDialog()!!.findViewById(id)!!

    fun dialogInput(): EditText = views(AppHost.showingDialog()!!.window!!.decorView, EditText::class.java).first()

    /**
     * Scans a QR code of [text] from the home menu: the camera stand-in sees a PNG of it; when the
     * scanner finishes, its result goes back to [home] as the system hands it back.
     */
    fun scan(home: HomeActivity, text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val png = File.createTempFile("qrscan", ".png").also { ImageIO.write(image, "png", it); it.deleteOnExit() }
        System.setProperty(CameraManager.IMAGE_PROPERTY, png.path)
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA)
        var started: Activity? = null
        AppHost.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { if (activity is QrcodeScanActivity) started = activity }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        shadowOf(home).clickMenuItem(R.id.qrScanner)
        AppHost.showing()
        AppHost.until(stepMs = 10) { started?.isFinishing == true }
        val scanner = started!!
        shadowOf(home).receiveResult(Intent(home, QrcodeScanActivity::class.java), shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        AppHost.showing()
    }

    /**
     * The text of the QR code read from a screenshot of the showing dialog, as a scanner's camera
     * would read it from the screen (at one pixel a dp).
     */
    fun dialogQr(): String {
        val decor = AppHost.showingDialog()!!.window!!.decorView
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888).also { decor.draw(Canvas(it)) }
        val dp = decor.resources.displayMetrics.density
        return qrText(Bitmap.createScaledBitmap(shot, (shot.width / dp).toInt(), (shot.height / dp).toInt(), false))
    }

    /** The text of the QR code in [bitmap]. */
    fun qrText(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }
}
