package com.dortara.wallet.collect.lib.services

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.dortara.common.linfo
import com.dortara.wallet.collect.lib.BaseApp

/**
 * Keeps BackService, and with it the wallet, running: once started with the wallet password it
 * starts the service at once and then every 15 minutes finds out whether the service is still live,
 * starting it again with the password (extra "p") when it is not.
 */
object KeepAliveWorker {
    private const val PERIOD = 15 * 60 * 1000L
    private val handler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null
    private var password: String? = null
    private val work = object : Runnable {
        override fun run() {
            val context = appContext
            val pwd = password
            if (context != null && !pwd.isNullOrEmpty() && !BackService.serviceIsLive) {
                linfo("Worker", "starting BackService")
                context.startService(Intent(context, BackService::class.java).putExtra(BackService.K_P, pwd))
            }
            handler.postDelayed(this, PERIOD)
        }
    }

    /**
     * Called as the app starts: the worker runs on through the app's context, and resumes at
     * once when the password is kept from an earlier run (the wallet was started before).
     */
    fun proxyFun(context: Context) {
        appContext = context.applicationContext
        val stored = (appContext as? BaseApp)?.getWalletApplication?.localConfigService?.userPassword
        if (!stored.isNullOrEmpty()) startWorker(context, stored)
    }

    /**
     * Starts (or restarts) the worker with the wallet password; its first run is now.
     */
    fun startWorker(context: Context, password: String) {
        appContext = context.applicationContext
        this.password = password
        handler.removeCallbacks(work)
        handler.post(work)
    }
}
