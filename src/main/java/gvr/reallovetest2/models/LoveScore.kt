/*
 * Serializable holder for per-item love scores and their average, carried between screens in
 * intent extras.
 */
package gvr.reallovetest2.models

import java.io.Serializable

class LoveScore:Serializable {

    var loveScores:FloatArray? = null
    var average:Float = 0.toFloat()
}
