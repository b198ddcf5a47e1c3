package app.net

import tv.dorvonor.core.ui.Dorvonor

/** The open profile's client: the app's API client ([Dorvonor]). */
class StreamClient(val dorvonor: Dorvonor)
