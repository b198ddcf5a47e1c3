package app.fields

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import app.entry2.EntryScreens

/** A labelled entry field (EntryScreens.showTextInput); [style] is the field's focus requester. */
@Composable
fun FieldRow(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    isPassword: Boolean = false,
    isNumber: Boolean = false,
    style: FocusRequester? = null,
    onDone: () -> Unit = {},
) = EntryScreens.showTextInput(label, value, onValueChange, isPassword, isNumber, style, onDone)
