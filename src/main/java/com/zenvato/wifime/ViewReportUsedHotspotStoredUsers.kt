/*
 * Loads stored hotspot users by calling allDataUser with the "UserHotspot" key.
 */
package com.zenvato.wifime

internal suspend fun ViewReportUsed.hotspotStoredUsers() =
    allDataUser("UserHotspot")
