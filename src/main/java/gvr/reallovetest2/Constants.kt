/*
 * Holds the key strings for the saved-score preferences file and the per-test entries in it.
 */
package gvr.reallovetest2

object Constants {
    var NAME_MATCH = "NAME_MATCH"
    var DATE_MATCH = "DATE_MATCH"
    var THUMB_MATCH = "THUMB_MATCH"
    var PHOTO_MATCH = "PHOTO_MATCH"
    val NUMBER_MATCH = "NUMBER_MATCH"
    var SCORE = "SCORE"
}
