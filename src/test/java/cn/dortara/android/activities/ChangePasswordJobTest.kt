/*
 * Exercises the change-password screen opened from settings. Three refused submissions are tried:
 * a confirmation that differs, a new password equal to the old, and a wrong current password. Each
 * must show its tip and leave the old password working. A correct submission then finishes the
 * screen with a success toast, replaces the stored keyStore and swaps which password checks out.
 * One helper fills the three fields, presses confirm and returns the screen's visible texts.
 */
package cn.dortara.android.activities

import android.widget.EditText
import cn.dortara.android.AppHost
import com.dortara.approval.core.StandInApp
import com.dortara.wallet.collect.lib.pages.ChangePasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import com.dortara.android_base.R as BaseR

/** Settings: change password, and its refusals. */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordJobTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.prepare() }
    }

    @Test
    fun changePasswordReencryptsAndTheOldOneNoLongerUnlocks() {
        openSettings().fragmentSetBinding.changePwd.performClick()
        // AppHost.showing starts the activity the click asked for and returns it on top.
        val screen = AppHost.showing() as ChangePasswordActivity
        val wallet = AppHost.app.getWalletApplication
        // Kept so the end can check that the encrypted keystore was written anew.
        val keyStoreBefore = wallet.localConfigService.localConfig!!.keyStore
        val newPassword = "Changed-Pass2"
        fun submit(old: String, new: String, confirm: String): List<String> {
            screen.findViewById<EditText>(BaseR.id.pwdEditView)!!.setText(old)
            screen.findViewById<EditText>(BaseR.id.newPwdEditView)!!.setText(new)
            screen.findViewById<EditText>(BaseR.id.newPwdConfirmEditView)!!.setText(confirm)
            screen.findViewById<android.view.View>(BaseR.id.confirm_button)!!.performClick()
            // Moves the main looper's clock 600 ms so that delayed work posted by the click runs
            // before the texts are read.
            AppHost.idle(600)
            return AppHost.texts(screen)
        }
        // The mismatch tip is checked on the texts that submit returns. The two refusals below are
        // awaited with until instead, in case their tips are posted later than that.
        assertTrue(submit(StandInApp.PASSWORD, newPassword, "Changed-Pass3").contains(screen.getString(BaseR.string.tips_two_pwds_not_same)))
        submit(StandInApp.PASSWORD, StandInApp.PASSWORD, StandInApp.PASSWORD)
        AppHost.until { AppHost.texts(screen).contains(screen.getString(BaseR.string.tips_new_old_same)) }
        submit("Wrong-Pass9", newPassword, newPassword)
        AppHost.until { AppHost.texts(screen).contains(screen.getString(BaseR.string.wrong_pwd)) }
        // None of the refused attempts changed the password.
        assertTrue(wallet.checkPassword(StandInApp.PASSWORD))

        submit(StandInApp.PASSWORD, newPassword, newPassword)
        AppHost.until { screen.isFinishing }
        // The toast uses its own view, so its text comes from tv_toast_message rather than
        // ShadowToast's text. The !! fails when the latest toast has no such view.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(BaseR.id.tv_toast_message)!!
        assertEquals(screen.getString(BaseR.string.change_pwd_success), toast.text.toString())
        // A changed password must leave a different keyStore value in the local config.
        assertNotEquals(keyStoreBefore, wallet.localConfigService.localConfig!!.keyStore)
        assertFalse(wallet.checkPassword(StandInApp.PASSWORD))
        assertTrue(wallet.checkPassword(newPassword))
    }
}

