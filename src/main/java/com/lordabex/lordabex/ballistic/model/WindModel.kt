/*
 * Describes wind along the flight path as a list of range segments, each with its own speed and
 * direction. The constructor rejects overlapping segments. Lookups take the first segment that
 * covers a range and return 0.0 when none does. The companion builders make either one segment
 * covering every range or a chain of adjacent segments built from boundary lists.
 */
package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable

/**
 * 风模型
 * 
 * 支持恒定风和变化风
 */
@Serializable
data class WindModel(
    val segments: List<WindSegment> = listOf(
        WindSegment(
            startRange = 0.0,
            endRange = Double.MAX_VALUE,
            speed = 0.0
        )
    )
) {
    init {
        // 验证风段之间没有重叠
        val sorted = segments.sortedBy { it.startRange }
        for (i in 0 until sorted.size - 1) {
            require(sorted[i].endRange <= sorted[i + 1].startRange) {
                "风段重叠: ${sorted[i]} 与 ${sorted[i + 1]}"
            }
        }
    }
    
    /**
     * 验证风模型是否有效
     */
    fun validate(): Boolean {
        // An empty segment list gets past the constructor but fails here.
        return segments.isNotEmpty() && segments.all { it.validate() }
    }
    
    /**
     * 获取国际标准单位版本
     */
    fun toSIUnits(): WindModel {
        // Building through the constructor runs the overlap check again on the converted segments.
        return WindModel(segments.map { it.toSIUnits() })
    }
    
    /**
     * 根据距离获取对应风段
     */
    fun getSegmentAt(range: Double): WindSegment? {
        // Segments are searched in stored order, and a range that falls in a gap between segments
        // returns null.
        return segments.firstOrNull { it.contains(range) }
    }
    
    /**
     * 获取指定距离处的风速 (m/s)
     */
    fun getSpeedAt(range: Double): Double {
        // A range with no segment reads as calm air (0.0), and the three getters below use the
        // same fallback.
        return getSegmentAt(range)?.speedInMps() ?: 0.0
    }
    
    /**
     * 获取指定距离处的风向 (radians)
     */
    fun getDirectionAt(range: Double): Double {
        return getSegmentAt(range)?.directionInRadians() ?: 0.0
    }
    
    /**
     * 获取指定距离处的横风分量
     */
    fun getCrosswindAt(range: Double): Double {
        return getSegmentAt(range)?.crosswindComponent() ?: 0.0
    }
    
    /**
     * 获取指定距离处的顶/顺风分量
     */
    fun getHeadwindAt(range: Double): Double {
        return getSegmentAt(range)?.headwindComponent() ?: 0.0
    }
    
    companion object {
        /**
         * 创建无风模型
         */
        fun noWind(): WindModel {
            return singleWind(0.0)
        }
        
        /**
         * 创建单段风模型（singleWind 的别名）
         */
        fun singleSegment(
            speed: Double,
            direction: Double = 0.0,
            velocityUnit: VelocityUnit = VelocityUnit.FPS,
            angleUnit: AngleUnit = AngleUnit.DEGREES
        ): WindModel {
            return singleWind(speed, direction, velocityUnit, angleUnit)
        }
        
        /**
         * 创建覆盖全部距离的单段风模型
         */
        fun singleWind(
            speed: Double,
            direction: Double = 0.0,
            speedUnit: VelocityUnit = VelocityUnit.FPS,
            angleUnit: AngleUnit = AngleUnit.DEGREES
        ): WindModel {
            // rangeUnit is not passed, so the segment keeps its default range unit; an endRange of
            // Double.MAX_VALUE covers every finite range from 0.
            return WindModel(listOf(WindSegment(
                startRange = 0.0,
                endRange = Double.MAX_VALUE,
                speed = speed,
                direction = direction,
                speedUnit = speedUnit,
                angleUnit = angleUnit
            )))
        }
        
        /**
         * 创建多段风模型
         */
        fun multiSegment(
            ranges: List<Double>,
            speeds: List<Double>,
            directions: List<Double> = List(speeds.size) { 0.0 },
            rangeUnit: DistanceUnit = DistanceUnit.YARDS,
            speedUnit: VelocityUnit = VelocityUnit.FPS,
            angleUnit: AngleUnit = AngleUnit.DEGREES
        ): WindModel {
            // ranges holds the boundaries. For example, speeds [5, 10] with ranges [0, 100, 300]
            // give segments 0–100 and 100–300, which share the 100 boundary that init accepts.
            require(ranges.size == speeds.size + 1) { "范围数量必须比速度数量多1" }
            require(speeds.size == directions.size) { "速度和方向数量必须相同" }
            
            val segments = mutableListOf<WindSegment>()
            for (i in speeds.indices) {
                segments.add(WindSegment(
                    startRange = ranges[i],
                    endRange = ranges[i + 1],
                    speed = speeds[i],
                    direction = directions[i],
                    speedUnit = speedUnit,
                    rangeUnit = rangeUnit,
                    angleUnit = angleUnit
                ))
            }
            return WindModel(segments)
        }
    }
}
