/*
 * Holds an Int res and a String name, with value-based equality.
 */
package app.account

data class Notice(val res: Int, val name: String)
