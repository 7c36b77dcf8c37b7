/*
 * A Robolectric test of ReorderUtils. Nothing is kept at first. setOrderList stores each row's
 * profile id and index as ProfileOrder entries, in the rows' order, and loadOrderList returns
 * them. The test then applies the kept indexes to fresh rows by profile id and sorts them, as a
 * later start would.
 */
package com.dalbero.brush.app.utils

import com.dalbero.brush.app.data.protocol.ProfileOrder
import com.dalbero.brush.app.data.protocol.ProfileSensorWeekData
import com.dalbero.brush.base.common.BaseApplication
import com.dalbero.brush.base.data.protocol.ProfileData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReorderUtilsTest {

    @Test
    fun profileOrderIsKeptAndApplied() {
        // The context is set before the first call, and the null load confirms that nothing is
        // kept before setOrderList.
        BaseApplication.context = RuntimeEnvironment.getApplication()
        assertNull(ReorderUtils.loadOrderList())

        // rows in the server's order, with the indexes the user's drags gave them
        val rows = listOf("a" to 2, "b" to 0, "c" to 1).map { (id, index) ->
            ProfileSensorWeekData(ProfileData(profileId = id), index = index)
        }
        ReorderUtils.setOrderList(rows)
        val kept = ReorderUtils.loadOrderList()!!
        assertEquals(listOf(ProfileOrder("a", 2), ProfileOrder("b", 0), ProfileOrder("c", 1)), kept)

        // next start: the rows come back fresh from the server and take the kept indexes
        val fresh = listOf("a", "b", "c").map { ProfileSensorWeekData(ProfileData(profileId = it)) }
        // first throws if a fresh row's profile id is not in the kept list; here all three ids
        // match.
        fresh.forEach { row -> row.index = kept.first { it.profileId == row.profileData.profileId }.index }
        // Worked example: a=2, b=0 and c=1 sort by index into b, c, a.
        assertEquals(listOf("b", "c", "a"), fresh.sortedBy { it.index }.map { it.profileData.profileId })
    }
}
