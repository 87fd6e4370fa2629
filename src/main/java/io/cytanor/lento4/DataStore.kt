/*
 * Hands every caller the same Preferences DataStore, kept in a file named settings, by always
 * going through the application context.
 */
package io.cytanor.lento4

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.settings: DataStore<Preferences> by preferencesDataStore(name = "settings")

/** The app's one Preferences DataStore, shared by every CameraViewModel. */
fun getDataStore(context: Context): DataStore<Preferences> = context.applicationContext.settings
