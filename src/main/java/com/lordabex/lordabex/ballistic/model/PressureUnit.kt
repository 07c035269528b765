/*
 * Enumerates the three pressure units a pressure reading may be expressed in.
 */
package com.lordabex.lordabex.ballistic.model

enum class PressureUnit {
    INHG,
    HPA,
    MBAR
}
