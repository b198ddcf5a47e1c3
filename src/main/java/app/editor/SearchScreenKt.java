/*
 * Draws a bold heading that formats the search query into a localized string and tags it
 * "search-results-for" for tests. It follows the Compose restart-group protocol so that
 * recomposition is skipped when neither argument changed.
 */
package app.editor;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.TestTagKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.font.FontWeight;

import app.theme.ThemeKt;
import app.ui.TextGlue;

import tv.dorvonor.tv.R;

public abstract class SearchScreenKt {
    public static final void searchResultsLabel(String query, Modifier modifier, Composer composer, int changed, int defaults) {
        composer.startRestartGroup(1057634644);
        // The query's slot gets 4 when the instance changed and 2 when it did not, ORed into the
        // caller's flags.
        int dirty = (composer.changedInstance(query) ? 4 : 2) | changed;
        int modifierDefault = defaults & 2;
        int dirtyWithModifier;
        // A set 2 bit in defaults means the caller omitted the modifier; 0x30 then fills its slot,
        // and its 16 bit makes the omitted modifier count as unchanged.
        if (modifierDefault != 0) {
            dirtyWithModifier = dirty | 0x30;
        } else {
            dirtyWithModifier = dirty | (composer.changedInstance(modifier) ? 32 : 16);
        }
        Modifier resolvedModifier;
        // Mask 0x13 keeps the force bit and both "unchanged" bits. For example, an unchanged query
        // (2) plus an omitted modifier (0x30 & 0x13 = 16) gives 18, so the body is skipped unless
        // bit 1 forces it.
        if (composer.shouldExecute((dirtyWithModifier & 0x13) != 18, dirtyWithModifier & 1)) {
            if (modifierDefault != 0) {
                resolvedModifier = Modifier.Companion;
            } else {
                resolvedModifier = modifier;
            }
            TextGlue.text(StringResources_androidKt.stringResource(R.string.dorvonor_ui_search_results_for, new Object[]{query}, composer, 0),
                    ThemeKt.textStyle(36, FontWeight.Companion.getBold(), 0L, 44, composer, 3126, 4), TestTagKt.testTag(resolvedModifier, "search-results-for"), 0L, 1, 0,
                    composer, 24576, 40);
        } else {
            composer.skipToGroupEnd();
            // On a skip the modifier passed in is the one handed to the restart lambda.
            resolvedModifier = modifier;
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // The restart lambda receives the resolved modifier together with the original flags
            // and defaults mask, so a restarted call sees the same inputs.
            scope.updateScope(new common.LabelRestart(query, resolvedModifier, changed, defaults));
        }
    }
}
