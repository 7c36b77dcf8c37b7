/*
 * Carries eight nullable Double scores and five nullable tip strings; every field defaults to
 * null, so any subset of values can be supplied at construction.
 */
package com.dalbero.brush.base.data.protocol

data class RemoteProfileInfo(
        val ranking: Double? = null,
        val consistencyscore: Double? = null,
        val countscore: Double? = null,
        val durationscore: Double? = null,
        val quadrantscore: Double? = null,
        val movementscore: Double? = null,
        val efficiencyscore: Double? = null,
        val activescore: Double? = null,
        val tip1: String? = null,
        val tip2: String? = null,
        val tip3: String? = null,
        val tip4: String? = null,
        val tip5: String? = null
)
