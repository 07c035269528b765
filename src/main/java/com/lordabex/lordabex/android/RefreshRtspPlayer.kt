/*
 * Delegates to the given activity's startPlayer and returns whatever that call returns.
 */
package com.lordabex.lordabex.android

fun refreshRtspPlayer(activity: PreviewActivity) = activity.startPlayer()
