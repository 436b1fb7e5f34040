/*
 * An accessibility service that, on creation, starts KeepAliveWorker with the stored user password
 * and starts the LockUtils countdown. On every window-state change it resolves the foreground
 * activity and logs its name.
 */
package com.dortara.wallet.collect.lib.services

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.pm.PackageManager
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import com.dortara.wallet.collect.lib.BaseApp
import com.dortara.wallet.collect.lib.common.LockUtils

class BackAccessService : AccessibilityService() {

    override fun onCreate() {
        try {
            val userPassword = (application as BaseApp).getWalletApplication.localConfigService.userPassword
            // If the stored password is null, the !! throws and the empty catch swallows it, so
            // the countdown and super.onCreate still run.
            KeepAliveWorker.startWorker(this, userPassword!!)
        } catch (e: Exception) {
        }
        LockUtils.startCountDown()
        super.onCreate()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // Events that carry no source node are ignored before the event type is checked.
        event?.source ?: return
        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            val componentName = ComponentName(
                event.packageName.toString(),
                event.className.toString()
            )
            try {
                // This throws NameNotFoundException when the package and class pair is not a
                // registered activity; that exception is caught below.
                val activityInfo = packageManager.getActivityInfo(componentName, 0)
                val window = activityInfo.toString()
                // This keeps the text of ActivityInfo.toString() from its first space, which is
                // included, up to the first closing brace.
                val resultWindow = window.substring(window.indexOf(" "), window.indexOf("}"))
                Log.e("当前窗口activity", "=================$resultWindow")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    override fun onInterrupt() {
    }
}
