/*
 * Home screen that hosts one HomeFragment and routes menu actions to public key management,
 * settings and QR scanning. Scanning needs the camera permission. When it is missing, request code
 * 0 asks for it, and a grant relaunches the scanner with request code 1. A scan result is checked
 * against the wallet off the main thread, then shown as an address dialog or a not-found toast.
 * The base class's start hook and socket commands are passed on to the fragment held in
 * homeFragment.
 */
package cn.dortara.android.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.dortara.approval.core.WalletApplication
import com.dortara.common.utils.CoroutineUtils
import com.dortara.wallet.collect.lib.common.parseTime
import com.dortara.wallet.collect.lib.pages.NewBaseHomeActivity
import com.dortara.wallet.collect.lib.pages.QrcodeScanActivity
import cn.dortara.android.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeActivity :
    NewBaseHomeActivity() {
    /**
     * beforeStartTask replaces this with the fragment restored after recreation, so later calls
     * reach the fragment actually on screen rather than a fresh, unattached one.
     */
    private var homeFragment = HomeFragment()

    override val logoSrc: Int
        get() = R.drawable.ic_dispatchinglogo_01

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation beforeStartTask has already taken up the restored fragment.
        if (!homeFragment.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, homeFragment).commit()
        }
    }

    override val cannotContinueAlertContent: String
        get() = getString(R.string.connot_continue)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_at_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.pubkeys -> {
                startActivity(Intent(this, PublicKeyManageActivity::class.java))
                true
            }

            R.id.settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }

            R.id.qrScanner -> {
                // With the camera already granted the scanner opens directly; otherwise the launch
                // waits for onRequestPermissionsResult with request code 0.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    startActivityForResult(Intent(this, QrcodeScanActivity::class.java), 1)
                } else {
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        0
                    )
                }
                // The item counts as handled in both branches, whether the scanner opened or
                // permission was requested.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request code 1 is handled; a cancelled scan or any other
        // request goes straight to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val result = data!!.getStringExtra("SCAN_RESULT")
            lifecycleScope.launch {
                // The address lookup runs on the CoroutineUtils dispatcher, while the dialog or
                // toast is shown back on lifecycleScope's main thread; the coroutine is cancelled
                // if the activity is destroyed first.
                val address = withContext(CoroutineUtils.DISPATCHER_UI_COMPONENT) {
                    WalletApplication.INSTANCE.checkAddress(result)
                }
                if (address == null) {
                    showToast(getString(R.string.address_not_found))
                } else {
                    // The title is the address itself; the message fills address_info with the
                    // currency, the address index as text and the formatted creation time.
                    AlertDialog.Builder(this@HomeActivity)
                        .setTitle(address.address)
                        .setMessage(
                            getString(
                                R.string.address_info,
                                address.currency,
                                address.addressIndex.toString(),
                                address.createTime.parseTime()
                            )
                        )
                        .setPositiveButton(R.string.confirmed, null)
                        .create()
                        .show()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is empty when the permission request is interrupted, so the size check
        // comes before reading the first entry.
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(Intent(this, QrcodeScanActivity::class.java), 1)
        }
    }

    override fun beforeStartTask() {
        // Runs inside super.onCreate, after the fragment manager has restored its fragments, so a
        // recreated activity starts the tasks of the fragment it shows.
        (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? HomeFragment)?.let { homeFragment = it }
        // Locks on the shared WalletApplication instance, so starting the fragment's tasks cannot
        // overlap other code that synchronizes on the same object.
        synchronized(WalletApplication.INSTANCE) {
            homeFragment.startTasks()
        }
    }

    /**
     * Only sync_txstatus causes a refresh, through the fragment's txStatusChanged; no other
     * command does anything here.
     */
    override fun onNewSocketCmd(cmd: String) {
        if ("sync_txstatus" == cmd) {
            homeFragment.txStatusChanged()
        } else if ("withdraw_records" == cmd) {
        }
    }
}
