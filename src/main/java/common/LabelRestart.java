/*
 * Stores the arguments of one searchResultsLabel call so Compose can call it again during
 * recomposition: invoke takes the composer it is given and passes the stored query, modifier and
 * flags back in.
 */
package common;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.editor.SearchScreenKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** The restart of SearchScreenKt.searchResultsLabel: runs it again with the query, modifier and flags it was called with. */
public final class LabelRestart implements Function2 {
    public final String query;
    public final androidx.compose.ui.Modifier modifier;
    public final int changed;
    public final int defaults;

    public LabelRestart(String query, androidx.compose.ui.Modifier modifier, int changed, int defaults) {
        this.query = query;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        ((Number) changedArg).intValue();
        // The saved changed flags get their lowest bit set and go through updateChangedFlags
        // before the call; defaults pass unchanged.
        SearchScreenKt.searchResultsLabel(query, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }
}
