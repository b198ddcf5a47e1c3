/*
 * Form event carrying a PIN string; as a data class, equality compares that PIN.
 */
package app.account

data class Clear(val currentPin: String) : FormEvent
