package app.model

import app.prefs.StreamPreferencesStore

/** The visit of a catalogue page in the back stack: CatalogPage keeps its handler per entry (services.catalogPages). */
typealias CatalogEntry = StreamPreferencesStore.Entry
