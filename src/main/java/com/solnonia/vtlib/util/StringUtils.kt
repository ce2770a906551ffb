/*
 * Checks vehicle identification numbers with the standard check-digit test. Each of the 17
 * characters becomes a number, is weighted by its position, and the weighted values are summed;
 * the sum modulo 11 must match the ninth character. isValidVin and isVin both delegate to isValid.
 */
package com.solnonia.vtlib.util

import android.text.TextUtils

object StringUtils {

    fun isValidVin(vin: String?): Boolean = isValid(vin)
    fun isVin(vin: String?): Boolean = isValid(vin)

    fun isNotNullOrBlank(text: String?): Boolean = !text.isNullOrBlank()

    fun isValid(vin: String?): Boolean{

        // Null or empty input goes straight to the final false.
        if(!TextUtils.isEmpty(vin)) {
            val vinToCheck = vin!!

            // Accepts an optional leading minus sign followed by exactly 17 letters and digits,
            // including at least one of each; anything else returns false.
            if(Regex("^-?(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{17}$").containsMatchIn(vinToCheck)) {
                val realVin = vinToCheck.removePrefix("-")
                // The ninth character is the check digit, and its weight of 0 keeps it out of the
                // sum.
                val checkDigit = realVin[8]
                val sum = realVin.mapIndexed { index, c ->
                    val value = transliterate(c) ?: return false
                    val weight = WEIGHTS[index]
                    value * weight
                }.sum()
                // A sum of 351 gives remainder 10, which only X or x satisfies; a remainder of 7
                // needs the digit 7.
                val remainder = sum % 11

                return (remainder == 10 && Character.toUpperCase(checkDigit) == 'X')
                        || (Character.isDigit(checkDigit) && remainder == Character.getNumericValue(checkDigit))
            }
        }

        return false;
    }

    private fun transliterate(c: Char): Int? {
        if (Character.isDigit(c)) {
            return Character.getNumericValue(c)
        }

        val uppercaseChar = Character.toUpperCase(c)

        CHAR_GROUPS.forEach {
            // Lower-case letters match because the character was upper-cased above.
            if (uppercaseChar in it.keys) {
                return it.value
            }
        }

        return null
    }

    private val WEIGHTS: IntArray = intArrayOf(
        8, 7, 6, 5, 4, 3, 2, 10, 0, 9,
        8, 7, 6, 5, 4, 3, 2
    )

    //Numeric values of VIN letters, in ascending order of value
    private val CHAR_GROUPS = arrayListOf<VinCharGroup>(
        VinCharGroup(arrayOf('A', 'J'), 1),
        VinCharGroup(arrayOf('B', 'K', 'S'), 2),
        VinCharGroup(arrayOf('C', 'L', 'T'), 3),
        VinCharGroup(arrayOf('D', 'M', 'U'), 4),
        VinCharGroup(arrayOf('E', 'N', 'V'), 5),
        VinCharGroup(arrayOf('F', 'W'), 6),
        VinCharGroup(arrayOf('G', 'P', 'X'), 7),
        VinCharGroup(arrayOf('H', 'Y'), 8),
        VinCharGroup(arrayOf('R', 'Z'), 9)
    )


    private class VinCharGroup(val keys: Array<Char>, val value: Int)
}
