/*
 * Stores one account session as Gson JSON under a single DataStore preferences key and exposes it
 * as a flow. saveSession and clearSession write or remove that key. sessionFlow and getSessionOnce
 * read it back, so reads see the latest completed edit.
 */
package com.cymezo.iscollector_rfid.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The one preferences file behind every SessionDataStore instance; the delegate keeps a single
 * DataStore per process, as DataStore requires.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

class SessionDataStore(
    private val context: Context
) {

    private val gson = Gson()

    val sessionFlow: Flow<AccountSession?> =
        context.dataStore.data
            .catch { error ->
                if (error is IOException) {
                    // A read IOException is replaced by empty preferences, so the flow emits null
                    // instead of failing. Other errors still propagate.
                    emit(emptyPreferences())
                } else {
                    throw error
                }
            }
            .map { preferences ->

                val sessionJson = preferences[ACCOUNT_SESSION_JSON]

                if (sessionJson.isNullOrBlank()) {
                    null
                } else {
                    // Malformed or incompatible JSON gives null instead of an exception, so a bad
                    // stored value reads as no session.
                    runCatching {
                        gson.fromJson(sessionJson, AccountSession::class.java)
                    }.getOrNull()
                }
            }

    suspend fun saveSession(
        session: AccountSession
    ) {
        context.dataStore.edit { preferences ->
            preferences[ACCOUNT_SESSION_JSON] =
                gson.toJson(session)
        }
    }

    suspend fun getSessionOnce(): AccountSession? {
        // Takes only the current stored value, then stops collecting.
        return sessionFlow.first()
    }

    suspend fun clearSession() {
        // Once the key is gone, sessionFlow maps the missing value to null.
        context.dataStore.edit { preferences ->
            preferences.remove(ACCOUNT_SESSION_JSON)
        }
    }

    companion object {
        private val ACCOUNT_SESSION_JSON =
            stringPreferencesKey("account_session_json")
    }
}
