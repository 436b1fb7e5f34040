/*
 * Detects the device brand and opens that vendor's autostart or security-manager screen, and on
 * MIUI asks through reflection whether autostart is allowed. Brand checks lower-case Build.BRAND
 * with Locale.ROOT and compare it to fixed vendor strings. The go*Setting helpers either start a
 * fixed activity component or a package's launch intent. Several of them chain try/catch blocks,
 * so a launch that throws moves on to the next candidate package.
 */
package com.dortara.wallet.collect.lib.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import java.util.Locale

class AutoStartUtils {

    /**
     * 是否允许自启动
     */
    fun isAllowAutoStart(context: Context?, packageName: String?): Boolean {
        // Starts as true, so when the reflective lookup or call fails, including devices where the
        // class is absent, the app is reported as allowed.
        var state = true
        try {
            val c = Class.forName("android.miui.AppOpsUtils")
            val m = c.getMethod(
                "getApplicationAutoStart",
                Context::class.java,
                String::class.java
            )
            // A result of 0 from the reflected method counts as allowed; any other integer gives
            // false.
            state = m.invoke(null, context, packageName) as Int == 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return state
    }

    private fun showActivity(context: Context, packageName: String) {
        // getLaunchIntentForPackage returns null when the package has no launch intent, and that
        // value is passed straight to startActivity.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        context.startActivity(intent)
    }

    private fun showActivity(context: Context, packageName: String, activityDir: String) {
        val intent = Intent()
        val componentName = ComponentName(packageName, activityDir)
        intent.component = componentName
        // NEW_TASK lets this start from a non-Activity context such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    // HUAWEI
    private val isHuawei: Boolean
        get() = (Build.BRAND != null
                && (Build.BRAND.lowercase(Locale.ROOT) == "huawei"
                || Build.BRAND.lowercase(Locale.ROOT) == "honor"))

    private fun goHuaweiSetting(context: Context) {
        try {
            showActivity(
                context,
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            )
        } catch (e: Exception) {
            // Reached only when the first component cannot be started; if this one also throws,
            // the exception propagates to the caller.
            showActivity(
                context,
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"
            )
        }
    }

    //Xiaomi
    val isXiaomi: Boolean
        get() = (Build.BRAND != null && Build.BRAND.lowercase(Locale.ROOT)
            == "xiaomi")

    private fun goXiaomiSetting(context: Context) {
        showActivity(
            context,
            "com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity"
        )
    }

    //OPPO
    val isOPPO: Boolean
        get() = (Build.BRAND != null && Build.BRAND.lowercase(Locale.ROOT)
            == "oppo")

    /**
     * Tries four packages in order and moves on only when the previous launch throws; a failure of
     * the last one propagates.
     */
    private fun goOPPOSetting(context: Context) {
        try {
            showActivity(context, "com.coloros.phonemanager")
        } catch (e1: Exception) {
            try {
                showActivity(context, "com.oppo.safe")
            } catch (e2: Exception) {
                try {
                    showActivity(context, "com.coloros.oppoguardelf")
                } catch (e3: Exception) {
                    showActivity(context, "com.coloros.safecenter")
                }
            }
        }
    }

    //VIVO
    val isVIVO: Boolean
        get() = (Build.BRAND != null && Build.BRAND.lowercase(Locale.ROOT)
            == "vivo")

    private fun goVIVOSetting(context: Context) {
        showActivity(context, "com.iqoo.secure")
    }

    //Meizu
    val isMeizu: Boolean
        get() = (Build.BRAND != null && Build.BRAND.lowercase(Locale.ROOT)
            == "meizu")

    private fun goMeizuSetting(context: Context) {
        showActivity(context, "com.meizu.safe")
    }

    //samsung
    val isSamsung: Boolean
        get() = (Build.BRAND != null && Build.BRAND.lowercase(Locale.ROOT)
            == "samsung")

    /**
     * Falls back to the second package only if launching the first throws.
     */
    private fun goSamsungSetting(context: Context) {
        try {
            showActivity(context, "com.samsung.android.sm_cn")
        } catch (e: Exception) {
            showActivity(context, "com.samsung.android.sm")
        }
    }

    // 乐视
    val isLeTV: Boolean
        get() = (Build.BRAND != null && Build.BRAND.lowercase(Locale.ROOT)
            == "letv")

    private fun goLetvSetting(context: Context) {
        showActivity(
            context,
            "com.letv.android.letvsafe",
            "com.letv.android.letvsafe.AutobootManageActivity"
        )
    }

    //Smartisan
    val isSmartisan: Boolean
        get() = (Build.BRAND != null && Build.BRAND.lowercase(Locale.ROOT)
            == "smartisan")

    private fun goSmartisanSetting(context: Context) {
        showActivity(context, "com.smartisanos.security")
    }
}
