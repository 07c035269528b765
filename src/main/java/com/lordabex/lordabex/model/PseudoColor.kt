/*
 * The eight palettes the app offers; DeviceTalkCE210 maps each one to a device code.
 */
package com.lordabex.lordabex.model

enum class PseudoColor {
    WhiteHeat,
    BlackHeat,
    Fusion,
    RedHeat,
    Bird,
    Sky,
    IronRed,
    GreenHeat,
}
