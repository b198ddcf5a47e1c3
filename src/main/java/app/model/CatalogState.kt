package app.model

/** Where a catalogue page's load stands (CatalogPage): loading, failed with [Error.error], or loaded. */
sealed interface CatalogState {
    object Loading : CatalogState
    class Error(val error: Throwable) : CatalogState
    object Loaded : CatalogState
}
