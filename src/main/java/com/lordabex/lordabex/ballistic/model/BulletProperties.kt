/*
 * Stores a bullet's diameter, length and weight, each tagged with its own unit, and converts them
 * on demand through UnitConverter. The inch and grain accessors convert first, so aspect ratio,
 * cross-sectional area and kilogram mass come out the same whatever units are stored. toSIUnits
 * returns a copy in meters and grams. The factory methods build instances in inches and grains.
 */
package com.lordabex.lordabex.ballistic.model

import kotlin.math.PI
import kotlinx.serialization.Serializable

/**
 * 子弹物理属性
 */
@Serializable
data class BulletProperties(
    val diameter: Double,           // 子弹直径
    val length: Double,             // 子弹长度
    val weight: Double,             // 子弹重量
    val diameterUnit: DistanceUnit = DistanceUnit.INCHES,
    val lengthUnit: DistanceUnit = DistanceUnit.INCHES,
    val weightUnit: WeightUnit = WeightUnit.GRAINS
) {
    /**
     * 验证子弹属性的合理性
     */
    fun validate(): Boolean {
        // This checks only that each value is positive, not the units; a NaN value fails each
        // comparison, so validate returns false.
        return diameter > 0 && length > 0 && weight > 0
    }
    
    /**
     * 转换为公制单位（用于内部计算）
     */
    fun toSIUnits(): BulletProperties {
        // Values and unit tags are replaced together so the copy stays self-consistent; calling it
        // again on the result converts meters to meters and leaves it unchanged.
        return copy(
            diameter = UnitConverter.convertDistance(diameter, diameterUnit, DistanceUnit.METERS),
            length = UnitConverter.convertDistance(length, lengthUnit, DistanceUnit.METERS),
            weight = UnitConverter.convertWeight(weight, weightUnit, WeightUnit.GRAMS),
            diameterUnit = DistanceUnit.METERS,
            lengthUnit = DistanceUnit.METERS,
            weightUnit = WeightUnit.GRAMS
        )
    }
    
    /**
     * 获取直径（英寸）
     */
    fun diameterInInches(): Double {
        return UnitConverter.convertDistance(diameter, diameterUnit, DistanceUnit.INCHES)
    }
    
    /**
     * 获取长度（英寸）
     */
    fun lengthInInches(): Double {
        return UnitConverter.convertDistance(length, lengthUnit, DistanceUnit.INCHES)
    }
    
    /**
     * 获取重量（格令）
     */
    fun weightInGrains(): Double {
        return UnitConverter.convertWeight(weight, weightUnit, WeightUnit.GRAINS)
    }
    
    /**
     * 获取重量（千克）
     */
    fun massInKg(): Double {
        // Kilograms are reached through grains rather than by converting weightUnit directly.
        return UnitConverter.grainsToKilograms(weightInGrains())
    }
    
    /**
     * 计算长径比
     */
    fun aspectRatio(): Double {
        val diameterInches = diameterInInches()
        val lengthInches = lengthInInches()
        // A zero or negative diameter yields 0.0 instead of dividing; for the defaults, 1.2 /
        // 0.308 ≈ 3.9.
        return if (diameterInches > 0) lengthInches / diameterInches else 0.0
    }
    
    /**
     * 计算横截面积（平方英寸）
     */
    fun crossSectionalAreaInSquareInches(): Double {
        val radius = diameterInInches() / 2.0
        // For a 0.308 inch diameter, the radius is 0.154 and the area is about 0.0745 square
        // inches.
        return PI * radius * radius
    }
    
    companion object {
        /**
         * 创建默认的子弹属性（大约对应.308口径）
         */
        fun defaults(): BulletProperties {
            return BulletProperties(
                diameter = 0.308,
                length = 1.200,
                weight = 175.0,
                diameterUnit = DistanceUnit.INCHES,
                lengthUnit = DistanceUnit.INCHES,
                weightUnit = WeightUnit.GRAINS
            )
        }
        
        /**
         * 根据常见口径创建标准子弹属性
         */
        fun standard(
            caliber: Double, // 英寸
            weight: Double,  // 格令
            lengthRatio: Double = 3.5 // 默认长径比
        ): BulletProperties {
            val diameter = caliber
            // The length is derived, for example 0.308 × 3.5 = 1.078 inches; zero or negative
            // inputs pass through unchecked until validate() is called.
            val length = diameter * lengthRatio
            return BulletProperties(
                diameter = diameter,
                length = length,
                weight = weight,
                diameterUnit = DistanceUnit.INCHES,
                lengthUnit = DistanceUnit.INCHES,
                weightUnit = WeightUnit.GRAINS
            )
        }
    }
}
