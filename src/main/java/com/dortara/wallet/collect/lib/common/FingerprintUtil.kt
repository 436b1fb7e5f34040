/*
 * Opens the fingerprint settings screen for the device's brand. The Build.BRAND value is matched
 * against a few known vendors, and each match picks a vendor-specific settings activity. Brands
 * that match no branch open the general security settings. If the vendor activity fails to start,
 * the main Settings screen opens instead.
 */
package com.dortara.wallet.collect.lib.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import java.util.Locale

object FingerprintUtil {
    private const val XIAOMI = "xiaomi"

    private const val HUAWEI = "huawei"

    private const val meizu = "meizu"

    private const val HONOR = "honor"

    private const val ZTE = "zte"

    private const val samsung = "samsung"

    private const val OnePlus = "OnePlus"

    private const val KNT = "knt"

    private const val SONY = "sony"

    private const val VIVO = "vivo"

    private const val nubia = "nubia"

    private const val OPPO = "oppo"

    /**
     * 去指纹设置
     */
    public fun startFingerprint(context: Context) {
        var localClassName: String? = null
        var settingActivity: String? = null

        // The first matching branch wins, so Xiaomi is checked before ZTE, nubia and Huawei/Honor.
        if (compareTextSame(XIAOMI)) {
            settingActivity = "com.android.settings.NewFingerprintActivity"
            localClassName = "com.android.settings"
        } else if (compareTextSame(ZTE)) {
            settingActivity = "com.android.settings.ChooseLockGeneric"
            localClassName = "com.android.settings"
        } else if (compareTextSame(nubia)) {
            settingActivity = "cn.nubia.settings.fingerprint.FingerprintSettings"
            localClassName = "com.android.settings"
        } else if (compareTextSame(HUAWEI) || compareTextSame(HONOR)) {
            settingActivity = "com.android.settings.fingerprint.FingerprintSettingsActivity"
            localClassName = "com.android.settings"
        }

        // Only the four branches above set both names, so any other brand takes this path.
        if (TextUtils.isEmpty(localClassName) || TextUtils.isEmpty(settingActivity)) {
            val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
            context.startActivity(Intent(intent))
            return
        }
        try {
            val intent = Intent()
            val cn = ComponentName(localClassName!!, settingActivity!!)
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cn
            context.startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent()
            intent.component = ComponentName("com.android.settings", "com.android.settings.Settings")
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    // 获取手机厂商
    private fun getBrand(): String {
        return Build.BRAND
    }

    /**
     * The check runs in reverse: the vendor constant must contain the brand, not the brand the
     * constant. For example, a brand of "Honor" uppercases to HONOR, and "HONOR".contains("HONOR")
     * is true.
     */
    private fun compareTextSame(value: String): Boolean {
        val value1 = value.uppercase(Locale.getDefault())
        val brand = getBrand().uppercase(Locale.getDefault())
        return value1.contains(brand)
    }
}
