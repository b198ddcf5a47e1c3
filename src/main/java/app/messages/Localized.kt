package app.messages

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import tv.dorvonor.core.net.Msg

/** The text of [msg]: a plural with its number, a string formatted with it, or a plain string. */
@Composable
fun localized(msg: Msg): String = when {
    msg.plural -> pluralStringResource(msg.res, msg.n ?: 0, msg.n ?: 0)
    msg.n != null -> stringResource(msg.res, msg.n)
    else -> stringResource(msg.res)
}
