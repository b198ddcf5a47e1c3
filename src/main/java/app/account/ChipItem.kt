/*
 * Pairs a row string with a name; toString prints both as Chip.
 */
package app.account

data class ChipItem(val row: String, val name: String) {
    override fun toString() = "Chip(row=$row, name=$name)"
}
