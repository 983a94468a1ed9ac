/*
 * These are the match kinds that the welcome screen receives in its extras to choose its next
 * screen.
 */
package gvr.reallovetest2.models

enum class MatchType {

    NAME,
    DATE,
    PHOTO,
    NUMBER,
    THUMB
}
