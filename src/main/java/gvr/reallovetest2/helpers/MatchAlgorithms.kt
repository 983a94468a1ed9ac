package gvr.reallovetest2.helpers

import gvr.reallovetest2.models.LoveScore

/**
 * The scores of the name, date, photo and thumb matches. Each gives five scores from 0 to 100,
 * worked out from the letters of the two names (A = 1 to Z = 26, upper and lower case alike), or
 * from the digits of the two birth dates, and their mean as the average.
 */
object MatchAlgorithms {

    private val LOVE_WORDS = arrayOf("LOVES", "HEART", "TRUE", "KISS", "CARE")

    // The digits 0 to 9 as loveScore maps them, counted from '@' like the letters.
    private val DIGITS = ('0' - '@')..('9' - '@')

    // Counts each letter of a love word in both names, then adds neighbouring counts, keeping the
    // last digit, until two digits are left: they are the score.
    fun nameMatchAlgorithm(yourName: String, partnerName: String) = loveScore(yourName, partnerName) { you, partner, i ->
        val both = you + partner
        var digits = LOVE_WORDS[i].map { letter -> both.count { it == letter - '@' } }
        while (digits.size > 2) digits = digits.zipWithNext { a, b -> (a + b) % 10 }
        digits[0] * 10 + digits[1]
    }

    // Numerology: the digit sums of the two birth dates, weighted differently for each score.
    fun dateMatchAlgorithm(yourDate: String, partnerDate: String) = loveScore(yourDate, partnerDate) { you, partner, i ->
        fun digitSum(date: List<Int>) = date.filter { it in DIGITS }.sumOf { it - DIGITS.first }
        Math.floorMod(digitSum(you) * (i + 1) + digitSum(partner) * (5 - i), 101)
    }

    // The closer the i-th letters of the two names lie in the alphabet, the higher the score.
    fun photoMatchAlgorithm(yourName: String, partnerName: String) = loveScore(yourName, partnerName) { you, partner, i ->
        maxOf(0, 100 - 4 * Math.abs(you[i % you.size] - partner[i % partner.size]))
    }

    // Sorts the letters into five groups by their value and compares how many of group i each
    // name has.
    fun thumbMatchAlgorithm(yourName: String, partnerName: String) = loveScore(yourName, partnerName) { you, partner, i ->
        fun group(name: List<Int>) = name.count { Math.floorMod(it, 5) == i }
        maxOf(0, 100 - 20 * Math.abs(group(you) - group(partner)))
    }

    private fun loveScore(yourName: String, partnerName: String, rule: (List<Int>, List<Int>, Int) -> Int): LoveScore {
        val you = yourName.uppercase().map { it - '@' }
        val partner = partnerName.uppercase().map { it - '@' }
        val loveScore = LoveScore()
        loveScore.loveScores = FloatArray(5) { rule(you, partner, it).toFloat() }
        loveScore.average = loveScore.loveScores!!.sum() / 5
        return loveScore
    }
}
