package com.quavatix.usagemonitor.android.settings

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.quavatix.usagemonitor.android.init.ContextProvider
import com.quavatix.usagemonitor.android.monitors.person.PersonAccount
import com.quavatix.usagemonitor.android.receivers.SharedModeController
import org.json.JSONArray

/**
 * Stores the users listed in the "userFamilyMembers" setting of PassiveSettings,
 * together with which of them are currently active.
 */
internal object UserSettings: BaseSettings<Any>(
    BaseSettings.USER_SETTINGS_STORE_NAME), SettingsChangeObserver {

    /**
     * Defaults come first, then this registers for changes before loading the current list.
     */
    init {
        createDefaults(false)
        PassiveSettings.addObserver(this)
        val jsonString = PassiveSettings.getString("userFamilyMembers")
        saveUsersFromJson(jsonString)
    }

    /** Gets the persistent list of users.
     * @param withConsent include users for which isCurrentlyActive is true
     * @param withoutConsent include users for which isCurrentlyActive is false
     * @return a list of person accounts in the created order of the users.
     */
    internal fun getUsers(withConsent: Boolean, withoutConsent: Boolean): ArrayList<PersonAccount> {
        val users = ArrayList<PersonAccount>()
        // Layout: numUsers, "id<i>" per index, and the other fields keyed by user id.
        val nUsers = persistentStore.getInteger("numUsers")
        for (i in 0 until nUsers) {
            // Entries with a missing id or name are skipped, so the list can be shorter than
            // numUsers.
            val userId = persistentStore.getString("id$i") ?: continue
            val name = persistentStore.getString("name$userId") ?: continue
            val avatarId = persistentStore.getInteger("avatarId$userId")
            val collectsData = persistentStore.getBoolean("collectsData$userId")
            val currentlyActive = persistentStore.getBoolean("currentlyActive$userId")
            val personAccount = PersonAccount(userId, name, avatarId, collectsData, currentlyActive)
            val activeWithConsent = personAccount.isCurrentlyActive && withConsent
            // withConsent adds active users and withoutConsent adds inactive ones. Both false
            // gives an empty list.
            if (activeWithConsent || !personAccount.isCurrentlyActive && withoutConsent) users.add(personAccount)
        }
        return users
    }

    /** Called by PassiveSettings when the settings have changed. This code reads in the
     * users from JSON and resets any current store data.
     */
    override fun onKeysChanged(keysAffected: Set<String>) {
        // Only a change to userFamilyMembers reloads the users.
        if (keysAffected.contains("userFamilyMembers")) {
            val jsonString = PassiveSettings.getString("userFamilyMembers")
            saveUsersFromJson(jsonString)
        }
    }

    /**
     * No default values exist here. With clearFirst this only empties the store.
     */
    override fun createDefaults(clearFirst: Boolean) {
        val editor = SettingsBatchEditor(persistentStore)

        if (clearFirst)
            editor.clear()

        editor.commit()
    }

    /** Gets the number of stored users. */
    internal fun getUserCount(): Int = persistentStore.getInteger("numUsers")

    // No change events are sent for these settings
    override fun postSettingsChangedEvent(keysAffected: Set<String>) {}

    /** Reads in a JSON string full of users and deletes the existing store data first,
     * keeping the active state of users that were active before.
     *
     * @param jsonString a user string JSON.
     */
    private fun saveUsersFromJson(jsonString: String?) {
        try {
            // Null or empty text gives an empty array, which removes all users. Malformed JSON
            // throws here, before anything is cleared.
            val users = if (TextUtils.isEmpty(jsonString)) JSONArray() else JSONArray(jsonString)

            // Active ids are collected before the reset, which empties the store.
            val existingActiveUsers = HashSet<String>()
            val nUsers = persistentStore.getInteger("numUsers")
            for (i in 0 until nUsers) {
                val existingUserId = persistentStore.getString("id$i") ?: continue
                val currentlyActive = persistentStore.getBoolean("currentlyActive$existingUserId")
                if (currentlyActive) existingActiveUsers.add(existingUserId)
            }
            // From here an exception leaves the store empty, because the new values are committed
            // only at the end.
            resetToDefaults()

            // Saves users from new JSON string
            val editor = UMSettingsEditor(this, persistentStore)
            // Duplicate ids write the same per-id keys, and the later entry wins.
            editor["numUsers"] = users.length()
            var atLeastOneIsActive = false
            for (i in 0 until users.length()) {
                val user = users.getJSONObject(i)
                val userId = user.getString("id")
                val collectsData = user.getBoolean("collectsData")
                editor["id$i"] = userId
                editor["name$userId"] = user.getString("name")
                editor["avatarId$userId"] = user.getInt("avatarId")
                editor["collectsData$userId"] = collectsData
                // The active state carries over by id. collectsData always comes from the JSON.
                editor["currentlyActive$userId"] = existingActiveUsers.contains(userId)
                if (existingActiveUsers.contains(userId)) atLeastOneIsActive = true
            }

            // If no listed user is active, the first user in the list is made active.
            if (users.length() > 0 && !atLeastOneIsActive) {
                val firstId = users.getJSONObject(0).getString("id")
                editor["currentlyActive$firstId"] = true
            }

            editor.commit()

            // Announce the updated user list.
            val context: Context = ContextProvider.applicationContext
            // The service and broadcast come after commit, so receivers read the new list.
            SharedModeController.startLocalService(context)
            val broadcastIntent = Intent("ACTION_USER_LIST_UPDATED")
            context.sendBroadcast(broadcastIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
