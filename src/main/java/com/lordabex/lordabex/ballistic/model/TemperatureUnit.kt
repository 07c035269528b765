/*
 * Enumerates the two temperature scales a temperature reading may be given in.
 */
package com.lordabex.lordabex.ballistic.model

enum class TemperatureUnit {
    FAHRENHEIT,
    CELSIUS
}
