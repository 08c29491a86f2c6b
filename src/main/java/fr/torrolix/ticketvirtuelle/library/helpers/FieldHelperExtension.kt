/*
 * Tests whether a string contains a Latin vowel, including accented forms.
 */
package fr.torrolix.ticketvirtuelle.library.helpers

const val VOWELS: String = "aàâæäãāeéèêëiïìíoôœöòóõōuûùüúūyÿ"

/**
 * Lowercases first, so uppercase letters match the list.
 */
fun String.hasVowel() = this.toLowerCase().any { it in VOWELS }
