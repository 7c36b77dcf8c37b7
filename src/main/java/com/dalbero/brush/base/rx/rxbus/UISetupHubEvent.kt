/*
 * Carries a setup hub type and a nullable payload that has no default, as a UI event.
 */
package com.dalbero.brush.base.rx.rxbus

data class UISetupHubEvent(var setupHubType: SetupHubType, var parameter :Any?): BaseEvent(BaseEventType.UI_EVENT)
