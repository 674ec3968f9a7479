/*
 * Shows the user's settings screen and manages its fingerprint login switch. onCreate creates a
 * page tracker and a FingerprintPresenter, then builds the settings presenter and asks it to
 * refresh. When the showLoading or hideLoading callbacks run, they build a SettingsContainerView
 * from the presenter, the layout and the tracker, and set its fingerprint switch from
 * FingerprintHelper state. Turning fingerprint on goes through showSaveButton to
 * applyFingerprintSetting and stopFingerprintAuth. With no fingerprints enrolled, a dialog sends
 * the user to the system security settings, and onActivityResult reports the result back to the
 * presenter. settingsPanel and fingerprintHelper are shared by these paths and are nulled in
 * onDestroy, so every use reaches them through safe calls.
 */
package com.drarato.compass.ui.home.settings

import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.drarato.compass.R
import com.drarato.compass.application.AppSession
import com.drarato.compass.application.endpoints.ApiEndpoints
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.application.performance.PageTracker
import com.drarato.compass.binding.ActivitySettingsBinding
import com.drarato.compass.ui.BaseToolbarActivity
import com.drarato.compass.ui.custom.ActionDialogFragment
import com.drarato.compass.ui.custom.fingerprint.FingerprintAuthManager
import com.drarato.compass.ui.custom.fingerprint.FingerprintDialogFragment
import com.drarato.compass.ui.custom.fingerprint.FingerprintDialogView
import com.drarato.compass.ui.custom.fingerprint.FingerprintHelper
import com.drarato.compass.ui.custom.fingerprint.FingerprintListener
import com.drarato.compass.ui.custom.fingerprint.FingerprintPresenter
import com.drarato.compass.ui.home.settings.view.SettingsContainerView
import com.drarato.compass.ui.home.settings.contract.SettingsPresenter
import com.drarato.compass.ui.home.settings.contract.SettingsView
import com.drarato.compass.util.NullSafety
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers

class SettingsActivity : BaseToolbarActivity(), SettingsView, FingerprintDialogView {
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Passed both to the presenter and to each SettingsContainerView. If it were null,
     * ifAllNotNull would skip the block, so no panel would be built.
     */
    private var settingsStorage: PageTracker? = null
    private var presenter: SettingsPresenter? = null
    private var settingsPanel: SettingsContainerView? = null
    /**
     * Stays null after onDestroy, so every use goes through ?. and a callback arriving later does
     * nothing.
     */
    private var fingerprintHelper: FingerprintPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both fields must be set before initPresenter runs, because the presenter is built from
        // settingsStorage and the panel callbacks read fingerprintHelper.
        settingsStorage = PageLoadTracker("settings")
        fingerprintHelper = FingerprintPresenter.newInstance(this)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initPresenter()
    }

    private fun initPresenter() {
        // The field has the contract interface type, but this builds the concrete class of the
        // same simple name from the usersettings package, hence the fully qualified names here and
        // in the cast that follows.
        presenter = com.drarato.compass.ui.home.settings.usersettings.SettingsPresenter(
            this,
            this,
            settingsStorage,
            ApiEndpoints.getUserSetting(),
            ApiEndpoints.saveUserSetting(),
            SchedulerTransformers(),
            AppSession.getInstance()
        )

        // The bar starts hidden. Later it is toggled only through showProgress and hideProgress.
        binding.progressBar.visibility = View.GONE
        (presenter as com.drarato.compass.ui.home.settings.usersettings.SettingsPresenter).refreshSettings()
    }

    override fun setTitle(title: String?) {
        setToolbarTitle(title)
        // The close icon replaces the default up arrow, so pressing home reads as closing the
        // screen (see onOptionsItemSelected).
        ViewCompat.setElevation(toolbar, resources.getDimension(R.dimen.default_elevation))
        setHomeAsUpEnabled(true)
        toolbar.navigationIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_close)
    }

    override fun hideLoading() {
        title = getString(R.string.settings)
        fingerprintHelper?.run {
            val canScan = checkHardwareSupport()
            // the block only runs when none of the values is null
            NullSafety.ifAllNotNull(presenter, settingsStorage) { only ->
                settingsPanel = SettingsContainerView(
                    this@SettingsActivity,
                    only[0] as SettingsPresenter,
                    binding.settingsLayout,
                    only[1] as PageTracker,
                    canScan
                )
                // The switch first follows whether the active status equals 2. The check below can
                // only force it on. For example, status 3 with fingerprint enabled and enrolled
                // still ends up checked.
                settingsPanel!!.setFingerprintChecked(FingerprintHelper.getActiveStatus() == 2)
                settingsPanel?.addFingerprintSection()
                // Enrollment is checked through a new FingerprintPresenter built for this
                // activity, not through the run receiver.
                if (FingerprintHelper.hasEnabledFingerprint() && FingerprintPresenter.newInstance(this@SettingsActivity)
                        .checkEnrolledFingerprints()
                ) {
                    settingsPanel?.setFingerprintChecked(true)
                }
            }
        }
    }

    override fun showLoading() {
        fingerprintHelper?.run {
            val hwSupport = checkHardwareSupport()

            // Unlike hideLoading, this also requires binding.settingsLayout to be non-null, and it
            // calls loadSettings on the panel.
            NullSafety.ifAllNotNull(presenter, binding.settingsLayout, settingsStorage) { only ->
                settingsPanel = SettingsContainerView(
                    this@SettingsActivity, only[0] as SettingsPresenter,
                    only[1] as LinearLayout,
                    only[2] as PageTracker,
                    hwSupport
                )
            }
        }
        // Runs outside the null check. If that block was skipped, a panel built by an earlier call
        // is reused. If none exists, nothing happens.
        settingsPanel?.run {
            setFingerprintChecked(FingerprintHelper.getActiveStatus() == 2)
            loadSettings()
            addFingerprintSection()
            if (FingerprintHelper.hasEnabledFingerprint() && FingerprintPresenter.newInstance(
                    this@SettingsActivity
                ).checkEnrolledFingerprints()
            ) {
                setFingerprintChecked(true)
            }
        }
    }

    override fun showCancelled() {
        // A cancelled fingerprint prompt makes the presenter reload, which resets the screen
        // state.
        presenter?.refresh()
    }

    override fun showNotEnrolled() {
        // Records status 1 before the enable dialog opens, so later status checks treat the switch
        // as off.
        FingerprintHelper.updateStatus(1)
        showEnableFingerprintDialog()
    }

    override fun showSaveButton(changedFlag: Boolean) {
        settingsPanel?.run {
            // The switch mirrors the flag first. The setting is applied only when
            // checkEnrolledFingerprints returns false.
            setFingerprintChecked(changedFlag)
            fingerprintHelper?.run {
                if (!checkEnrolledFingerprints())
                    applyFingerprintSetting(changedFlag)
            }
        }
    }

    override fun showFingerprintDialog(
        cryptoObject: FingerprintManager.CryptoObject,
        fingerPrintAuthCallback: FingerprintListener,
        fingerprintStage: FingerprintDialogFragment.Mode
    ) {
        // Skips the fragment transaction once the activity is finishing or destroyed, where the
        // dialog could not be shown.
        if (!isFinishing && !isDestroyed) {
            // Closes any dialogs already showing, so only this prompt is on screen.
            super.dismissDialogs()
            val ft = supportFragmentManager.beginTransaction()
            FingerprintDialogFragment().also {
                it.setCryptoObject(cryptoObject)
                it.setMode(fingerprintStage)
                it.setListener(fingerPrintAuthCallback)
                // Not cancelable, so the dialog closes only through the listener's callbacks.
                it.isCancelable = false
            }.also {
                // commitAllowingStateLoss lets the dialog be added even after onSaveInstanceState.
                // The fragment may then be lost if the activity is restored.
                ft.add(it, localClassName).commitAllowingStateLoss()
            }
        }
    }

    private fun applyFingerprintSetting(isEnabling: Boolean) {
        // Enabling restarts fingerprint authentication. Disabling only records status 3.
        if (isEnabling) {
            stopFingerprintAuth()
        } else {
            FingerprintHelper.updateStatus(3)
        }
    }

    private fun stopFingerprintAuth() {
        // Without an encryption key in the session, enabling does nothing further.
        if (AppSession.getInstance().encryptionKey != null) {
            fingerprintHelper?.run {
                // A running authentication is cancelled before start(), so two scans never
                // overlap.
                if (checkEnrolledFingerprints()) {
                    FingerprintAuthManager.getInstance().cancel()
                }
                start()
            }
        }
    }

    private fun showEnableFingerprintDialog() {
        val ft = supportFragmentManager.beginTransaction()
        // Removing any dialog left under the same tag prevents stacked duplicates.
        val previous = supportFragmentManager.findFragmentByTag(TAG)
        previous?.run {
            ft.remove(previous)
        }
        ft.addToBackStack(null)

        ActionDialogFragment.newInstanceWithPriority(
            getString(R.string.enable_fingerprint_id),
            getString(R.string.enable_fingerprint),
            getString(R.string.fingerprint_settings),
            getString(R.string.not_now), true
        ).also {
            // Routed through the companion, which receives both the dialog and this activity.
            it.setOnButtonClickListener { which ->
                onEnableFingerprintChoice(it, this, which)
            }
            it.isCancelable = false
            it.show(ft, TAG)
        }
    }

    companion object {
        private val TAG = SettingsActivity::class.java.name

        @JvmStatic
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, SettingsActivity::class.java))
        }

        private fun onEnableFingerprintChoice(
            dialog: ActionDialogFragment,
            activity: SettingsActivity, which: Int
        ) {
            // If which is neither 0 nor 1, nothing is dismissed and the event is logged with
            // action left at its initial value.
            var action = ""

            when (which) {
                0 -> {
                    action = "enable_biometric_login"
                    dialog.dismissAllowingStateLoss()
                    // Request code 1 is the one onActivityResult checks on return from the
                    // security settings.
                    activity.startActivityForResult(
                        Intent(Settings.ACTION_SECURITY_SETTINGS),
                        1
                    )
                }

                1 -> {
                    action = "not_now"
                    dialog.dismissAllowingStateLoss()
                    // Declining unchecks the switch, so the UI matches the status 1 set in
                    // showNotEnrolled.
                    activity.settingsPanel?.setFingerprintChecked(false)
                }
            }
            AnalyticsTracker.instance
                .logEvent("enable_fingerprint", "dashboard", "button", action)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar home (close) button is logged. Every item still reaches the base class.
        if (item.itemId == android.R.id.home) {
            AnalyticsTracker.instance.run {
                logEvent("header", "settings", "button", "close")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showErrorMessage(error: String?) {
        showMessageBanner(error)
    }

    override fun showNoSensor() {
        // With no sensor, the status becomes 3 and the presenter reloads so the switch reflects
        // that.
        FingerprintHelper.updateStatus(3)
        presenter?.refresh()
    }

    override fun showFingerprintSetup() {
        FingerprintHelper.updateStatus(2)
    }

    override fun showPasswordPrompt() {
    }

    override fun showError() {
    }

    override fun hideProgress() {
        binding.progressBar.visibility = View.GONE
    }

    override fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Always true, so this screen opts in to the base activity's unauthorized handling.
     */
    override fun isUnauthorizedHandlingEnabled(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On return from the security settings, the presenter is told the switch is on only if a
        // fingerprint is now enrolled. Otherwise the result is ignored.
        if (requestCode == 1) {
            if (fingerprintHelper?.checkEnrolledFingerprints() == true)
                presenter?.onFingerprintToggled(true)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared after super.onDestroy to drop references to views and helpers tied to this
        // activity.
        settingsPanel = null
        fingerprintHelper = null
    }

    override fun onResume() {
        settingsPanel?.run {
            // Re-syncs the switch with the stored status each time the screen returns, for example
            // after the user changes enrollment in the system settings.
            setFingerprintChecked(FingerprintHelper.getActiveStatus() == 2)
        }
        super.onResume()
    }
}
