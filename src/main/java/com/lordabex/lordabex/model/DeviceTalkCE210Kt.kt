package com.lordabex.lordabex.model

import com.lordabex.lordabex.DeviceService

/**
 * Throws ClassCastException unless talk is a DeviceTalkCE210.
 */
fun DeviceService.ce210(): DeviceTalkCE210 = getTalk() as DeviceTalkCE210
