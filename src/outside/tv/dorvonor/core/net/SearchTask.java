/*
 * Deferred search step bound to a SearchQuery and its text. Kind 0 runs SearchQuery.runAfterDelay
 * and any other kind runs runFetch; invoke returns the result of whichever call runs.
 */
package tv.dorvonor.core.net;

public final class SearchTask implements o9.a_2 {
    public final int kind;
    public final SearchQuery query;
    public final String text;

    public SearchTask(int kind, String text, SearchQuery query) {
        this.kind = kind;
        this.query = query;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return SearchQuery.runAfterDelay(query, text);
            default:
                return SearchQuery.runFetch(query, text);
        }
    }
}
