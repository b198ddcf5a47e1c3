/*
 * A closed set of outcomes: WrongAudio, or Play with an audio index, a language and a How.
 */
package tv.dorvonor.core

sealed class Verdict {
    object WrongAudio : Verdict()
    
    data class Play(val audioIndex: Int, val language: String, val how: How) : Verdict() {
        companion object
    }
    

    companion object
}
