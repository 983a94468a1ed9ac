/*
 * Checks the rules all four match algorithms share rather than exact values. A score ignores case.
 * Each algorithm gives five whole scores from 0 to 100, and its average is their mean.
 */
package gvr.reallovetest2.helpers

import gvr.reallovetest2.models.LoveScore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MatchAlgorithmsTest {
    private val algorithms = listOf<(String, String) -> LoveScore>(MatchAlgorithms::nameMatchAlgorithm,
        MatchAlgorithms::dateMatchAlgorithm, MatchAlgorithms::photoMatchAlgorithm, MatchAlgorithms::thumbMatchAlgorithm)

    @Test
    fun scoresFollowTheRules() {
        val averages = algorithms.map { algorithm ->
            val score = algorithm("Romeo", "Juliet")
            val scores = score.loveScores!!
            // A delta of 0 needs an exact match, so "rOMEO"/"JULIET" must score just like
            // "Romeo"/"Juliet".
            assertArrayEquals(scores, algorithm("rOMEO", "JULIET").loveScores, 0f)
            assertEquals(5, scores.size)
            assertTrue(scores.all { it in 0f..100f && it == Math.round(it).toFloat() })
            assertEquals(scores.sum() / 5, score.average, 0.0001f)
            score.average
        }
        // At least two algorithms must give different averages for the same names.
        assertTrue(averages.toSet().size > 1)
    }
}
