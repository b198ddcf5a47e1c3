/*
 * Supplies fixed choices for the profile pickers. It holds an avatar palette with a name string
 * for each colour. It also turns a set of country codes into localized names, sorted for the
 * user's locale.
 */
package app.account

import java.text.Collator
import java.util.Locale
import tv.dorvonor.tv.R

internal object PickerOptions {
    /** The avatar colour palette as hex colours. */
    val hexColours: List<String> = listOf(
        "#b4235a",
        "#9b2fae",
        "#5b3fc4",
        "#1f5fbf",
        "#0f7173",
        "#2e7d32",
        "#8a5a00",
        "#c2410c",
        "#3f3f46",
    )

    // The name string of each palette colour.
    val colourNames: Map<String, Int> = mapOf(
        "#b4235a" to R.string.pkga_colour_raspberry,
        "#9b2fae" to R.string.pkga_colour_purple,
        "#5b3fc4" to R.string.pkga_colour_indigo,
        "#1f5fbf" to R.string.pkga_colour_blue,
        "#0f7173" to R.string.pkga_colour_teal,
        "#2e7d32" to R.string.pkga_colour_green,
        "#8a5a00" to R.string.pkga_colour_ochre,
        "#c2410c" to R.string.pkga_colour_orange,
        "#3f3f46" to R.string.pkga_colour_grey,
    )

    /**
     * The region codes are written as one space-separated string and split into a list. Their
     * order here doesn't matter, because countryNamesSorted sorts them again.
     */
    val countryCodes = "AD AE AG AL AO AR AT AU AZ BA BB BE BF BG BH BM BO BR BS BY BZ CA CD CH CI CL CM CO CR CU CV CY CZ DE DK DO DZ EC EE EG ES FI FJ FR GB GF GH GI GP GQ GR GT GY HK HN HR HU ID IE IL IN IQ IS IT JM JO JP KE KR KW LB LC LI LT LU LV LY MA MC MD ME MG MK ML MT MU MW MX MY MZ NE NG NI NL NO NZ OM PA PE PF PG PH PK PL PS PT PY QA RO RS RU SA SC SE SG SI SK SM SN SV TC TD TH TN TR TT TW TZ UA UG US UY VA VE XK YE ZA ZM ZW".split(" ")

    /**
     * Returns (code, name) pairs in the default locale's collation order. A code whose display
     * name is blank falls back to the code itself. The list is rebuilt on every call.
     */
    fun countryNamesSorted(): List<Pair<String, String>> {
        val locale = Locale.getDefault()
        // A Collator orders accented and local-script names the way the locale expects, rather
        // than by raw character values.
        val collator = Collator.getInstance(locale)
        return countryCodes.map { code ->
            code to Locale("", code).getDisplayCountry(locale).ifBlank { code }
        }.sortedWith { a, b -> collator.compare(a.second, b.second) }
    }
}
