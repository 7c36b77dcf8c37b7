/*
 * Holds one goal record; every property is mutable, nullable and defaults to null, so RemoteGoal()
 * builds an empty instance.
 */
package com.dalbero.brush.base.data.protocol

data class RemoteGoal(var epochweekindex: Int? = null,
                      var count: Int? = null,
                      var avgduration: Int? = null,
                      var allowrance: Int? = null,
                      var customgoal: String? = null,
                      var profileid: String? = null)
