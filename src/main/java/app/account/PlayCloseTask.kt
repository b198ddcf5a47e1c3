package app.account

import android.content.Context

/** What the settings model needs of its host: the context its on-device options are kept in. */
class PlayCloseTask(val context: Context)
