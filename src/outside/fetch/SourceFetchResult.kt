package fetch

import l7.h_2
import l7.o_2
import fetch.c_2

// Fetched source with its MIME type, if known, and the kind of data source it came from.
internal data class SourceFetchResult(
    val source: o_2,
    val mimeType: String?,
    val dataSource: h_2,
) : c_2
