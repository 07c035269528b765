/*
 * Supplies a drag coefficient for any Mach number under each DragModelType, using eight built-in
 * tables of Mach-to-coefficient pairs or a custom table passed in by the caller.
 * getDragCoefficient picks a table by type and passes it, with the Mach number, to
 * interpolateDrag, which clamps at the table's ends and interpolates linearly between neighbouring
 * entries. The tables are read-only maps held by the object, so calls share no changing state and
 * may come in any order. typeToString and stringToType convert between the enum and text, and
 * stringToType simply delegates to DragModelType.fromString.
 */
package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.CustomDragTable
import com.lordabex.lordabex.ballistic.model.DragModelType

/**
 * Drag Table Manager
 * 
 * Holds Mach-dependent drag coefficient tables for the standard drag models
 * (G1, G2, G5, G6, G7, G8, GL, RA4) and looks up values by linear interpolation.
 * Mach numbers outside a table are clamped to its first or last entry.
 */
object DragTableManager {
    
    // ========== G1 Drag Table ==========
    val g1DragTable = mapOf(
        0.0 to 0.2629,   0.05 to 0.2558,  0.10 to 0.2487,  0.15 to 0.2413,
        0.20 to 0.2344,  0.25 to 0.2278,  0.30 to 0.2214,  0.35 to 0.2155,
        0.40 to 0.2104,  0.45 to 0.2061,  0.50 to 0.2032,  0.55 to 0.2020,
        0.60 to 0.2034,  0.70 to 0.2165,  0.725 to 0.2230, 0.75 to 0.2313,
        0.775 to 0.2417, 0.80 to 0.2546,  0.825 to 0.2706, 0.85 to 0.2901,
        0.875 to 0.3136, 0.90 to 0.3415,  0.925 to 0.3734, 0.95 to 0.4084,
        0.975 to 0.4448, 1.00 to 0.4805,  1.025 to 0.5136, 1.05 to 0.5427,
        1.075 to 0.5677, 1.10 to 0.5883,  1.125 to 0.6053, 1.15 to 0.6191,
        1.20 to 0.6393,  1.25 to 0.6518,  1.30 to 0.6589,  1.35 to 0.6621,
        1.40 to 0.6625,  1.45 to 0.6607,  1.50 to 0.6573,  1.55 to 0.6528,
        1.60 to 0.6474,  1.65 to 0.6413,  1.70 to 0.6347,  1.75 to 0.6280,
        1.80 to 0.6210,  1.85 to 0.6141,  1.90 to 0.6072,  1.95 to 0.6003,
        2.00 to 0.5934,  2.05 to 0.5867,  2.10 to 0.5804,  2.15 to 0.5743,
        2.20 to 0.5685,  2.25 to 0.5630,  2.30 to 0.5577,  2.35 to 0.5527,
        2.40 to 0.5481,  2.45 to 0.5438,  2.50 to 0.5397,  2.60 to 0.5325,
        2.70 to 0.5264,  2.80 to 0.5211,  2.90 to 0.5168,  3.00 to 0.5133,
        3.10 to 0.5105,  3.20 to 0.5084,  3.30 to 0.5067,  3.40 to 0.5054,
        3.50 to 0.5040,  3.60 to 0.5030,  3.70 to 0.5022,  3.80 to 0.5016,
        3.90 to 0.5010,  4.00 to 0.5006
    )
    
    // ========== G7 Drag Table ==========
    val g7DragTable = mapOf(
        0.0 to 0.1198,   0.05 to 0.1197,  0.10 to 0.1196,  0.15 to 0.1194,
        0.20 to 0.1193,  0.25 to 0.1194,  0.30 to 0.1194,  0.35 to 0.1194,
        0.40 to 0.1193,  0.45 to 0.1193,  0.50 to 0.1194,  0.55 to 0.1193,
        0.60 to 0.1194,  0.65 to 0.1197,  0.70 to 0.1202,  0.725 to 0.1207,
        0.75 to 0.1215,  0.775 to 0.1226, 0.80 to 0.1242,  0.825 to 0.1266,
        0.85 to 0.1306,  0.875 to 0.1368, 0.90 to 0.1464,  0.925 to 0.1660,
        0.95 to 0.2054,  0.975 to 0.2993, 1.00 to 0.3803,  1.025 to 0.4015,
        1.05 to 0.4043,  1.075 to 0.4034, 1.10 to 0.4014,  1.125 to 0.3987,
        1.15 to 0.3955,  1.20 to 0.3884,  1.25 to 0.3810,  1.30 to 0.3732,
        1.35 to 0.3657,  1.40 to 0.3580,  1.45 to 0.3510,  1.50 to 0.3440,
        1.55 to 0.3376,  1.60 to 0.3315,  1.65 to 0.3260,  1.70 to 0.3209,
        1.75 to 0.3160,  1.80 to 0.3117,  1.85 to 0.3078,  1.90 to 0.3042,
        1.95 to 0.3010,  2.00 to 0.2980,  2.05 to 0.2951,  2.10 to 0.2922,
        2.15 to 0.2892,  2.20 to 0.2864,  2.25 to 0.2835,  2.30 to 0.2807,
        2.35 to 0.2779,  2.40 to 0.2752,  2.45 to 0.2725,  2.50 to 0.2697,
        2.55 to 0.2670,  2.60 to 0.2643,  2.65 to 0.2615,  2.70 to 0.2588,
        2.75 to 0.2561,  2.80 to 0.2533,  2.85 to 0.2506,  2.90 to 0.2479,
        2.95 to 0.2451,  3.00 to 0.2424
    )
    
    // ========== G2 Drag Table ==========
    val g2DragTable = mapOf(
        0.0 to 0.2620, 0.10 to 0.2460, 0.20 to 0.2290, 0.30 to 0.2120,
        0.40 to 0.1970, 0.50 to 0.1860, 0.60 to 0.1800, 0.70 to 0.1810,
        0.75 to 0.1850, 0.80 to 0.1920, 0.85 to 0.2040, 0.90 to 0.2240,
        0.95 to 0.2550, 1.00 to 0.3010, 1.05 to 0.3340, 1.10 to 0.3510,
        1.20 to 0.3650, 1.30 to 0.3680, 1.40 to 0.3650, 1.50 to 0.3580,
        1.60 to 0.3500, 1.70 to 0.3410, 1.80 to 0.3330, 1.90 to 0.3250,
        2.00 to 0.3180, 2.10 to 0.3110, 2.20 to 0.3050, 2.30 to 0.2990,
        2.40 to 0.2940, 2.50 to 0.2890, 2.60 to 0.2840, 2.70 to 0.2790,
        2.80 to 0.2740, 2.90 to 0.2690, 3.00 to 0.2640, 3.50 to 0.2430,
        4.00 to 0.2290, 4.50 to 0.2200, 5.00 to 0.2140
    )
    
    // ========== G5 Drag Table ==========
    val g5DragTable = mapOf(
        0.0 to 0.1746, 0.05 to 0.1710, 0.10 to 0.1674, 0.15 to 0.1638,
        0.20 to 0.1602, 0.25 to 0.1566, 0.30 to 0.1530, 0.35 to 0.1494,
        0.40 to 0.1458, 0.45 to 0.1422, 0.50 to 0.1390, 0.55 to 0.1362,
        0.60 to 0.1340, 0.65 to 0.1324, 0.70 to 0.1316, 0.75 to 0.1320,
        0.80 to 0.1344, 0.85 to 0.1394, 0.90 to 0.1480, 0.95 to 0.1616,
        1.00 to 0.1820, 1.05 to 0.2040, 1.10 to 0.2220, 1.15 to 0.2350,
        1.20 to 0.2440, 1.25 to 0.2490, 1.30 to 0.2510, 1.35 to 0.2500,
        1.40 to 0.2480, 1.45 to 0.2440, 1.50 to 0.2400, 1.55 to 0.2350,
        1.60 to 0.2300, 1.65 to 0.2250, 1.70 to 0.2210, 1.75 to 0.2170,
        1.80 to 0.2130, 1.85 to 0.2090, 1.90 to 0.2060, 1.95 to 0.2030,
        2.00 to 0.2000, 2.10 to 0.1950, 2.20 to 0.1910, 2.30 to 0.1870,
        2.40 to 0.1840, 2.50 to 0.1810, 2.60 to 0.1780, 2.70 to 0.1760,
        2.80 to 0.1740, 2.90 to 0.1720, 3.00 to 0.1700, 3.50 to 0.1630,
        4.00 to 0.1580, 4.50 to 0.1540, 5.00 to 0.1510
    )
    
    // ========== G6 Drag Table ==========
    val g6DragTable = mapOf(
        0.0 to 0.2210, 0.05 to 0.2150, 0.10 to 0.2090, 0.15 to 0.2030,
        0.20 to 0.1970, 0.25 to 0.1910, 0.30 to 0.1850, 0.35 to 0.1790,
        0.40 to 0.1740, 0.45 to 0.1690, 0.50 to 0.1650, 0.55 to 0.1620,
        0.60 to 0.1610, 0.65 to 0.1610, 0.70 to 0.1630, 0.75 to 0.1670,
        0.80 to 0.1740, 0.85 to 0.1850, 0.90 to 0.2020, 0.95 to 0.2280,
        1.00 to 0.2660, 1.05 to 0.2950, 1.10 to 0.3120, 1.15 to 0.3210,
        1.20 to 0.3260, 1.25 to 0.3270, 1.30 to 0.3250, 1.35 to 0.3210,
        1.40 to 0.3160, 1.45 to 0.3100, 1.50 to 0.3040, 1.55 to 0.2980,
        1.60 to 0.2930, 1.65 to 0.2880, 1.70 to 0.2830, 1.75 to 0.2790,
        1.80 to 0.2750, 1.85 to 0.2710, 1.90 to 0.2680, 1.95 to 0.2650,
        2.00 to 0.2620, 2.10 to 0.2570, 2.20 to 0.2530, 2.30 to 0.2490,
        2.40 to 0.2460, 2.50 to 0.2430, 2.60 to 0.2400, 2.70 to 0.2370,
        2.80 to 0.2340, 2.90 to 0.2320, 3.00 to 0.2290, 3.50 to 0.2200,
        4.00 to 0.2140, 4.50 to 0.2100, 5.00 to 0.2070
    )
    
    // ========== G8 Drag Table ==========
    val g8DragTable = mapOf(
        0.0 to 0.1590, 0.10 to 0.1560, 0.20 to 0.1530, 0.30 to 0.1500,
        0.40 to 0.1470, 0.50 to 0.1440, 0.60 to 0.1420, 0.70 to 0.1400,
        0.80 to 0.1390, 0.90 to 0.1410, 1.00 to 0.1500, 1.10 to 0.1640,
        1.20 to 0.1760, 1.30 to 0.1840, 1.40 to 0.1890, 1.50 to 0.1910,
        1.60 to 0.1910, 1.70 to 0.1900, 1.80 to 0.1890, 1.90 to 0.1870,
        2.00 to 0.1860, 2.10 to 0.1840, 2.20 to 0.1830, 2.30 to 0.1810,
        2.40 to 0.1800, 2.50 to 0.1790, 2.60 to 0.1780, 2.70 to 0.1770,
        2.80 to 0.1760, 2.90 to 0.1750, 3.00 to 0.1740, 3.50 to 0.1700,
        4.00 to 0.1670, 4.50 to 0.1650, 5.00 to 0.1630
    )
    
    // ========== GL Drag Table ==========
    val glDragTable = mapOf(
        0.0 to 0.2650, 0.10 to 0.2500, 0.20 to 0.2340, 0.30 to 0.2180,
        0.40 to 0.2030, 0.50 to 0.1910, 0.60 to 0.1830, 0.70 to 0.1800,
        0.75 to 0.1820, 0.80 to 0.1880, 0.85 to 0.2000, 0.90 to 0.2200,
        0.95 to 0.2520, 1.00 to 0.2990, 1.05 to 0.3310, 1.10 to 0.3480,
        1.20 to 0.3630, 1.30 to 0.3660, 1.40 to 0.3630, 1.50 to 0.3560,
        1.60 to 0.3480, 1.70 to 0.3400, 1.80 to 0.3320, 1.90 to 0.3240,
        2.00 to 0.3170, 2.10 to 0.3100, 2.20 to 0.3040, 2.30 to 0.2980,
        2.40 to 0.2930, 2.50 to 0.2880, 2.60 to 0.2830, 2.70 to 0.2780,
        2.80 to 0.2740, 2.90 to 0.2690, 3.00 to 0.2650, 3.50 to 0.2460,
        4.00 to 0.2340, 4.50 to 0.2260, 5.00 to 0.2200
    )
    
    // ========== RA4 Drag Table ==========
    val ra4DragTable = mapOf(
        0.0 to 0.1240, 0.10 to 0.1230, 0.20 to 0.1220, 0.30 to 0.1210,
        0.40 to 0.1200, 0.50 to 0.1200, 0.60 to 0.1200, 0.70 to 0.1210,
        0.75 to 0.1220, 0.80 to 0.1250, 0.85 to 0.1310, 0.90 to 0.1430,
        0.95 to 0.1690, 1.00 to 0.2210, 1.05 to 0.2640, 1.10 to 0.2880,
        1.15 to 0.3000, 1.20 to 0.3060, 1.25 to 0.3070, 1.30 to 0.3040,
        1.35 to 0.2990, 1.40 to 0.2930, 1.45 to 0.2860, 1.50 to 0.2790,
        1.55 to 0.2720, 1.60 to 0.2660, 1.65 to 0.2600, 1.70 to 0.2550,
        1.75 to 0.2500, 1.80 to 0.2460, 1.85 to 0.2420, 1.90 to 0.2380,
        1.95 to 0.2350, 2.00 to 0.2320, 2.10 to 0.2270, 2.20 to 0.2220,
        2.30 to 0.2180, 2.40 to 0.2140, 2.50 to 0.2100, 2.60 to 0.2070,
        2.70 to 0.2040, 2.80 to 0.2010, 2.90 to 0.1980, 3.00 to 0.1960,
        3.50 to 0.1880, 4.00 to 0.1820, 4.50 to 0.1780, 5.00 to 0.1750
    )
    
    /**
     * Get drag coefficient based on Mach number and drag model type
     */
    fun getDragCoefficient(
        type: DragModelType,
        mach: Double,
        customTable: CustomDragTable? = null
    ): Double {
        // The when covers every type and has no else branch, so adding a DragModelType constant
        // breaks compilation here until it gets a branch. The tables end at different Mach
        // numbers: G1 at 4.0, G7 at 3.0 and the other six at 5.0. Above those points each model
        // returns its last coefficient, so one Mach value past 3.0 can fall in the clamped range
        // for G7 but be interpolated for G2.
        return when (type) {
            DragModelType.G1 -> interpolateDrag(g1DragTable, mach)
            DragModelType.G2 -> interpolateDrag(g2DragTable, mach)
            DragModelType.G5 -> interpolateDrag(g5DragTable, mach)
            DragModelType.G6 -> interpolateDrag(g6DragTable, mach)
            DragModelType.G7 -> interpolateDrag(g7DragTable, mach)
            DragModelType.G8 -> interpolateDrag(g8DragTable, mach)
            DragModelType.GL -> interpolateDrag(glDragTable, mach)
            DragModelType.RA4 -> interpolateDrag(ra4DragTable, mach)
            // If customTable is null, the safe call yields null and the Elvis operator falls back
            // to the G1 table. A CUSTOM request with no table therefore returns G1 values and
            // raises no error.
            DragModelType.CUSTOM -> customTable?.getDragCoefficient(mach) ?: interpolateDrag(g1DragTable, mach)
        }
    }
    
    /**
     * Convert type to string name
     */
    fun typeToString(type: DragModelType): String {
        // This when is also exhaustive with no else branch, so a new enum constant must be given
        // its text here too. Each returned string is spelled the same as its constant.
        return when (type) {
            DragModelType.G1 -> "G1"
            DragModelType.G2 -> "G2"
            DragModelType.G5 -> "G5"
            DragModelType.G6 -> "G6"
            DragModelType.G7 -> "G7"
            DragModelType.G8 -> "G8"
            DragModelType.GL -> "GL"
            DragModelType.RA4 -> "RA4"
            DragModelType.CUSTOM -> "CUSTOM"
        }
    }
    
    /**
     * Convert string to type
     */
    fun stringToType(name: String): DragModelType {
        // Any handling of unknown or differently cased names comes entirely from
        // DragModelType.fromString.
        return DragModelType.fromString(name)
    }
    
    /**
     * Linear interpolation between drag table values
     */
    private fun interpolateDrag(table: Map<Double, Double>, mach: Double): Double {
        // The keys are sorted on every call, so the lookup does not depend on the order in which
        // the entries were written. The table must have at least one entry, because first() and
        // last() throw on an empty list.
        val machs = table.keys.sorted()
        
        // Clamps at the low end: any Mach number at or below the smallest key, including negative
        // values, returns that key's coefficient. With G1, Mach -0.1 gives 0.2629. The key comes
        // from the map's own key set, so the lookup finds an entry.
        if (mach <= machs.first()) return table[machs.first()]!!
        // Clamps at the high end: with G1, Mach 4.5 returns the Mach 4.00 value of 0.5006. Once
        // both checks pass, mach lies strictly between the first and last keys, and the steps
        // below rely on that.
        if (mach >= machs.last()) return table[machs.last()]!!
        
        // Find surrounding points
        var lower = machs.first()
        // Walks the sorted keys to find the largest key not above mach. The break stops the walk
        // at the first key that is larger. If mach is NaN, both clamp checks and every comparison
        // here are false, so lower stays at the first key and the result becomes NaN.
        for (m in machs) {
            // When mach equals a key exactly, that key becomes lower. The ratio below is then 0
            // and the table value comes back unchanged.
            if (m <= mach) lower = m else break
        }
        
        // Because mach is below the last key, there is always a key above lower, so first does not
        // throw. Map keys are unique, so upper minus lower is never zero. The lookup does not
        // assume even spacing: G1 steps by 0.05 but jumps from 0.60 to 0.70.
        val upper = machs.first { it > lower }
        
        // Linear interpolation
        val lowerCd = table[lower]!!
        val upperCd = table[upper]!!
        // The ratio is the fraction of the way from lower to upper and lies between 0 and just
        // under 1. For G1 at Mach 0.65, lower is 0.60 and upper is 0.70, giving a ratio of 0.05 /
        // 0.10 = 0.5.
        val ratio = (mach - lower) / (upper - lower)
        
        // This is straight-line interpolation between the two neighbouring coefficients. For G1 at
        // Mach 0.65 it gives 0.2034 + 0.5 × (0.2165 − 0.2034) = 0.20995. For G7 at Mach 0.98 the
        // neighbours are 0.975 and 1.00, the ratio is 0.2, and the result is 0.2993 + 0.2 × 0.0810
        // = 0.3155.
        return lowerCd + ratio * (upperCd - lowerCd)
    }
}
