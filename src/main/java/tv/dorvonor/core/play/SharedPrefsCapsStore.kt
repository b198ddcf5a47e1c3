package tv.dorvonor.core.play

import android.content.SharedPreferences

/** The stored caps hash, persisted in the given SharedPreferences. */
class SharedPrefsCapsStore(private val prefs: SharedPreferences) : CapsStore {
  override fun get(): String? = prefs.getString(KEY, null)

  override fun set(hash: String) {
    // apply() updates memory at once and writes to disk in the background, so a failed write is
    // never reported.
    prefs.edit().putString(KEY, hash).apply()
  }

  private companion object {
    const val KEY = "caps-hash"
  }
}
