package app.ui

import androidx.compose.runtime.Composable
import app.messages.localized
import tv.dorvonor.core.net.catalogueFailure

/** The text a catalogue read's failure shows (core's catalogueFailure). */
@Composable
fun errorText(error: Throwable): String = localized(catalogueFailure(error))
