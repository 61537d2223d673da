package com.quavatix.usagemonitor.android.receivers

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.quavatix.usagemonitor.android.UMSDK
import com.quavatix.usagemonitor.android.core.LegalsManager
import com.quavatix.usagemonitor.android.core.LegalsObserver
import com.quavatix.usagemonitor.android.core.SdkCore
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.localservice.LocalServiceController
import com.quavatix.usagemonitor.android.settings.InternalSettings
import com.quavatix.usagemonitor.android.settings.PassiveSettings
import com.quavatix.usagemonitor.android.settings.SettingsChangeListener
import com.quavatix.usagemonitor.android.settings.SettingsChangeObserver
import com.quavatix.usagemonitor.android.settings.UserSettings
import com.quavatix.usagemonitor.android.utils.ErrorLogger
import com.quavatix.usagemonitor.android.utils.RMLog

/**
 * A singleton that controls shared mode.
 *
 * Shared mode is active while there are registered users in the user settings. When the screen
 * is unlocked (after onboarding and legals acceptance) or a "showSelectUserActivity" broadcast
 * arrives, the status handler is asked to show the user selection.
 * Settings and legals changes restart the local service.
 */

internal object SharedModeController : SettingsChangeListener, SettingsChangeObserver, LegalsObserver {
	/**
	 * Remembers whether the device was last seen unlocked. The user selection is then shown once
	 * per unlock, not on every unlock broadcast.
	 */
	private var screenUnlocked = false
	private val mSharedModeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			refreshSharedMode(this@SharedModeController, context)
		}
	}
	private val mScreenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			try {
				val onboardingComplete = InternalSettings.getBoolean("onboardingComplete")
				if (UMSDK.isUserRegistered() && onboardingComplete && LegalsManager.hasAcceptedLegals()) {
					// Screen events change nothing unless the user is registered, onboarding is
					// complete, legals are accepted and shared users exist.
					if (checkSharedUsers(this@SharedModeController)) {
						// Every qualifying screen event restarts the local service, including
						// SCREEN_OFF.
						startLocalService(context)
						// treat the screen as unlocked on screen on without keyguard, or on user present
						val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
						val locked = km?.isKeyguardLocked ?: false
						val action: String? = intent.action
						// SCREEN_ON with a locked keyguard waits for USER_PRESENT. A missing
						// keyguard service counts as unlocked.
						if (action != null && (action == Intent.ACTION_SCREEN_ON && !locked || action == Intent.ACTION_USER_PRESENT)) {
							if (!isScreenUnlocked) {
								setScreenUnlocked(true)
								refreshSharedMode(this@SharedModeController, context)
							}
						} else {
							// SCREEN_OFF, or SCREEN_ON while locked, clears the flag so the next
							// unlock shows the selection again.
							setScreenUnlocked(false)
						}
					}
				}
			} catch (e: Exception) {
				// Exceptions are reported rather than thrown out of onReceive.
				ErrorLogger.reportError("Exception in SharedModeController.ScreenReceiver.onReceive()", e)
			}
		}
	}

	fun setScreenUnlocked(screenUnlocked: Boolean) {
		this.screenUnlocked = screenUnlocked
	}

	val isScreenUnlocked: Boolean
		get() = screenUnlocked

	/**
	 * Shared mode holds exactly while at least one user is stored.
	 */
	private val isInSharedMode: Boolean
		get() = UserSettings.getUserCount() > 0


	fun startLocalService(context: Context) {
		LocalServiceController.restart(context)
	}


	fun checkSharedUsers(controller: SharedModeController): Boolean {
		return controller.isInSharedMode
	}

	/**
	 * Start listening for screen intents.
	 */
	fun startListening(context: Context) {
		RMLog.logV("SharedModeController.startListening")
		// listen for screen on, screen off and user present
		val screenFilter: IntentFilter
		try {
			// Seeds the flag from the current keyguard state, so an already unlocked screen is not
			// treated as a new unlock. On failure the flag keeps its old value and registration
			// still goes ahead.
			val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
			screenUnlocked = !(km?.isKeyguardLocked ?: false)
		} catch (e: Exception) {
			ErrorLogger.reportError("Exception in SharedModeController.startListening()", e)
		}
		screenFilter = IntentFilter(Intent.ACTION_SCREEN_ON)
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
		screenFilter.addAction(Intent.ACTION_USER_PRESENT) // sent when the user unlocks the device
		context.registerReceiver(mScreenReceiver, screenFilter)

		// Sending this action shows the user selection whenever shared mode is active, without the
		// onboarding and legals checks.
		val selectUserFilter = IntentFilter("showSelectUserActivity")
		context.registerReceiver(mSharedModeReceiver, selectUserFilter)

		// restart the local service when relevant settings change
		InternalSettings.addObserver(this)
		PassiveSettings.addObserver(this)

		LegalsManager.addObserver(this)

		// Restarts once now, so the service reflects the current settings without waiting for a
		// change.
		startLocalService(context)
	}

	/**
	 * Stop listening for screen intents.
	 */
	fun stopListening(context: Context) {
		RMLog.logV("SharedModeController.stopListening")
		// Must follow a matching startListening. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		context.unregisterReceiver(mSharedModeReceiver)
		context.unregisterReceiver(mScreenReceiver)

		InternalSettings.removeObserver(this)
		PassiveSettings.removeObserver(this)
		LegalsManager.removeObserver(this)
	}

	fun refreshSharedMode(controller: SharedModeController, context: Context) {
		controller.applySharedMode(context)
	}

	private fun applySharedMode(context: Context) {
		if (isInSharedMode) {
			SdkCore.statusHandler?.showSelectUserActivity(context)
		}
	}

	/**
	 * Legals observer callback; restarts the local service.
	 */
	override fun onRefreshRequested() {
		// Callbacks carry no context, so the application context is used.
		startLocalService(ContextProvider.applicationContext)
	}

	override fun onSettingsChanged(keysAffected: Set<String>) {
		// Only these two keys restart the service; other keys are ignored.
		if (keysAffected.contains("guestModeActive") || keysAffected.contains("onboardingComplete")) {
			startLocalService(ContextProvider.applicationContext)
		}
	}

	override fun onKeysChanged(keysAffected: Set<String>) {
		if (keysAffected.contains("clientId") || keysAffected.contains("userEmailAddress")) {
			startLocalService(ContextProvider.applicationContext)
		}
	}
}
