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
