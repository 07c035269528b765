package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable

/**
 * Punto de trayectoria balística
 * Representa el estado de la bala en una distancia específica
 */
@Serializable
data class TrajectoryPoint(
    val range: Double,                  // Rango horizontal
    val drop: Double,                   // Caída vertical
    val velocity: Double,               // Velocidad en este punto
    val energy: Double,                 // Energía cinética
    val time: Double,                   // Tiempo de vuelo hasta este punto
    val windage: Double = 0.0,          // Deriva horizontal por viento
    val spinDrift: Double = 0.0,        // Deriva por efecto giroscópico
    val coriolisHorizontal: Double = 0.0,  // Efecto Coriolis horizontal
    val coriolisVertical: Double = 0.0,    // Efecto Coriolis vertical
    val machNumber: Double = 0.0,       // Número de Mach en este punto
    val stabilityFactor: Double = 0.0   // Factor de estabilidad giroscópica
)

/**
 * The point at [range], interpolated linearly between the recorded points on either side of it;
 * the last point when the trajectory ends short of it.
 */
fun List<TrajectoryPoint>.pointAt(range: Double): TrajectoryPoint? {
    val i = indexOfFirst { it.range >= range }
    if (i <= 0) return if (i == 0) first() else lastOrNull()
    val a = this[i - 1]
    val b = this[i]
    val f = (range - a.range) / (b.range - a.range)
    fun mix(from: Double, to: Double) = from + (to - from) * f
    return TrajectoryPoint(
        range = range,
        drop = mix(a.drop, b.drop),
        velocity = mix(a.velocity, b.velocity),
        energy = mix(a.energy, b.energy),
        time = mix(a.time, b.time),
        windage = mix(a.windage, b.windage),
        spinDrift = mix(a.spinDrift, b.spinDrift),
        coriolisHorizontal = mix(a.coriolisHorizontal, b.coriolisHorizontal),
        coriolisVertical = mix(a.coriolisVertical, b.coriolisVertical),
        machNumber = mix(a.machNumber, b.machNumber),
        stabilityFactor = b.stabilityFactor
    )
}
