package com.lordabex.lordabex.ballistic.model

import kotlin.math.pow

/**
 * 单位转换工具
 * 
 * ## 功能说明
 * 提供各种单位之间的转换功能，所有转换系数均为程序内部常量。
 * 
 * ## 设计原则
 * - 基本单位：使用国际标准单位（SI）作为基本单位，先转换为基本单位再转换为目标单位
 * - 转换系数：所有转换系数作为对象内的私有常量，仅用于单位转换
 * 
 * ## 支持的单位转换
 * - 距离：米 ↔ 码 ↔ 英尺 ↔ 英寸
 * - 速度：米/秒 ↔ 英尺/秒 ↔ 千米/时 ↔ 英里/时
 * - 重量：克 ↔ 格令 ↔ 盎司
 * - 温度：摄氏度 ↔ 华氏度
 * - 气压：百帕 ↔ 英寸汞柱 ↔ 毫巴
 * - 角度：度 ↔ 弧度 ↔ 密尔
 */
object UnitConverter {
    
    // ==================== 转换系数常量定义 ====================
    
    // 距离转换常量（基准单位：米）
    private const val METERS_TO_YARDS = 1.0 / 0.9144     // 米 → 码
    private const val METERS_TO_FEET = 1.0 / 0.3048      // 米 → 英尺
    private const val METERS_TO_INCHES = 1.0 / 0.0254    // 米 → 英寸
    private const val YARDS_TO_METERS = 0.9144            // 码 → 米
    private const val FEET_TO_METERS = 0.3048             // 英尺 → 米
    private const val INCHES_TO_METERS = 0.0254           // 英寸 → 米
    
    // 速度转换常量（基准单位：米/秒）
    private const val MPS_TO_FPS = 1.0 / 0.3048          // 米/秒 → 英尺/秒
    private const val FPS_TO_MPS = 0.3048                 // 英尺/秒 → 米/秒
    private const val MPS_TO_KPH = 3.6                    // 米/秒 → 千米/时
    private const val KPH_TO_MPS = 1.0 / 3.6              // 千米/时 → 米/秒
    /**
     * Kept as the reciprocal of MPS_TO_MPH rather than the exact 0.44704, so mph to m/s and back
     * returns the input. Change both together.
     */
    private const val MPH_TO_MPS = 0.4470392589877243     // 英里/时 → 米/秒（1/MPS_TO_MPH）
    private const val MPS_TO_MPH = 2.23694                // 米/秒 → 英里/时
    
    // 重量转换常量（基准单位：克）
    private const val GRAMS_TO_GRAINS = 1.0 / 0.0647989  // 克 → 格令
    private const val GRAINS_TO_GRAMS = 0.0647989         // 格令 → 克
    private const val GRAMS_TO_OUNCES = 1.0 / 28.3495     // 克 → 盎司
    private const val OUNCES_TO_GRAMS = 28.3495           // 盎司 → 克
    
    // 气压转换常量（基准单位：百帕）
    private const val HPA_TO_INHG = 0.029529971444517612  // 百帕 → 英寸汞柱（1/INHG_TO_HPA）
    private const val INHG_TO_HPA = 33.8639               // 英寸汞柱 → 百帕
    /**
     * Used for both directions, which is only correct because the factor is 1.
     */
    private const val MBAR_TO_HPA = 1.0                   // 百帕 = 毫巴
    
    // 角度转换常量
    private const val DEGREES_TO_RADIANS = 0.017453292519943295  // 度 → 弧度（π/180）
    private const val RADIANS_TO_DEGREES = 57.29577951308232     // 弧度 → 度（180/π）
    /**
     * Rounded, so 360 degrees gives 6400.000008 mils. MILS_TO_DEGREES is its reciprocal and must
     * change with it.
     */
    private const val DEGREES_TO_MILS = 17.7777778                // 度 → 密尔（约 6400/360）
    private const val MILS_TO_DEGREES = 0.0562499999296875        // 密尔 → 度（1/DEGREES_TO_MILS）
    
    // ==================== 距离单位转换 ====================
    
    /**
     * 距离单位转换
     * 
     * ## 功能
     * 将距离值从一个单位转换为另一个单位。
     * 
     * @param value 距离数值
     * @param from 源单位
     * @param to 目标单位
     * @return 转换后的距离值
     */
    fun convertDistance(value: Double, from: DistanceUnit, to: DistanceUnit): Double {
        // 先转换为米（作为基准单位，SI国际标准）
        val meters = when (from) {
            // Every pair goes through meters, so even FEET to FEET multiplies by one factor and
            // its reciprocal and may differ from the input in the last bits. 100 m gives about
            // 109.361 yd.
            DistanceUnit.METERS -> value
            DistanceUnit.YARDS -> value * YARDS_TO_METERS
            DistanceUnit.FEET -> value * FEET_TO_METERS
            DistanceUnit.INCHES -> value * INCHES_TO_METERS
        }
        
        // 再从米转换为目标单位
        return when (to) {
            DistanceUnit.METERS -> meters
            DistanceUnit.YARDS -> meters * METERS_TO_YARDS
            DistanceUnit.FEET -> meters * METERS_TO_FEET
            DistanceUnit.INCHES -> meters * METERS_TO_INCHES
        }
    }
    
    // ==================== 速度单位转换 ====================
    
    /**
     * 速度单位转换
     * 
     * ## 功能
     * 将速度值从一个单位转换为另一个单位。
     * 
     * @param value 速度数值
     * @param from 源单位
     * @param to 目标单位
     * @return 转换后的速度值
     */
    fun convertVelocity(value: Double, from: VelocityUnit, to: VelocityUnit): Double {
        // 先转换为米/秒（作为基准单位，SI国际标准）
        val mps = when (from) {
            VelocityUnit.MPS -> value
            VelocityUnit.FPS -> value * FPS_TO_MPS
            VelocityUnit.KPH -> value * KPH_TO_MPS
            VelocityUnit.MPH -> value * MPH_TO_MPS
        }
        
        // 再从米/秒转换为目标单位
        return when (to) {
            VelocityUnit.MPS -> mps
            VelocityUnit.FPS -> mps * MPS_TO_FPS
            VelocityUnit.KPH -> mps * MPS_TO_KPH
            VelocityUnit.MPH -> mps * MPS_TO_MPH
        }
    }
    
    // ==================== 重量单位转换 ====================
    
    /**
     * 重量单位转换
     * 
     * ## 功能
     * 将重量值从一个单位转换为另一个单位。
     * 
     * @param value 重量数值
     * @param from 源单位
     * @param to 目标单位
     * @return 转换后的重量值
     */
    fun convertWeight(value: Double, from: WeightUnit, to: WeightUnit): Double {
        // 先转换为克（作为基准单位，SI国际标准）
        val grams = when (from) {
            WeightUnit.GRAMS -> value
            WeightUnit.GRAINS -> value * GRAINS_TO_GRAMS
            WeightUnit.OUNCES -> value * OUNCES_TO_GRAMS
        }
        
        // 再从克转换为目标单位
        return when (to) {
            WeightUnit.GRAMS -> grams
            WeightUnit.GRAINS -> grams * GRAMS_TO_GRAINS
            WeightUnit.OUNCES -> grams * GRAMS_TO_OUNCES
        }
    }
    
    // ==================== 温度单位转换 ====================
    
    /**
     * 温度单位转换
     * 
     * ## 功能
     * 将温度值从一个单位转换为另一个单位。
     * 
     * ## 注意
     * 温度转换不是简单的比例转换，使用特殊的公式：
     * - 摄氏度 ↔ 华氏度：华氏度 = 摄氏度 × 9/5 + 32
     * 
     * @param value 温度数值
     * @param from 源单位
     * @param to 目标单位
     * @return 转换后的温度值
     */
    fun convertTemperature(value: Double, from: TemperatureUnit, to: TemperatureUnit): Double {
        // The same unit returns the input untouched, with no rounding.
        if (from == to) return value
        
        // Any pairing other than the two below falls to the else and returns the value unchanged.
        // 100 °C gives 212 °F, and -40 is the same in both.
        return when {
            from == TemperatureUnit.CELSIUS && to == TemperatureUnit.FAHRENHEIT -> {
                // 摄氏度转华氏度
                value * 9.0 / 5.0 + 32.0
            }
            from == TemperatureUnit.FAHRENHEIT && to == TemperatureUnit.CELSIUS -> {
                // 华氏度转摄氏度
                (value - 32.0) * 5.0 / 9.0
            }
            else -> value // 其他组合保持原值
        }
    }
    
    // ==================== 气压单位转换 ====================
    
    /**
     * 气压单位转换
     * 
     * @param value 气压数值
     * @param from 源单位
     * @param to 目标单位
     * @return 转换后的气压值
     */
    fun convertPressure(value: Double, from: PressureUnit, to: PressureUnit): Double {
        // 先转换为百帕
        val hpa = when (from) {
            PressureUnit.HPA -> value
            PressureUnit.INHG -> value * INHG_TO_HPA
            PressureUnit.MBAR -> value * MBAR_TO_HPA
        }
        
        // 再从百帕转换为目标单位
        return when (to) {
            PressureUnit.HPA -> hpa
            PressureUnit.INHG -> hpa * HPA_TO_INHG
            PressureUnit.MBAR -> hpa * MBAR_TO_HPA
        }
    }
    
    // ==================== 角度单位转换 ====================
    
    /**
     * 角度单位转换
     * 
     * ## 功能
     * 将角度值从一个单位转换为另一个单位。
     * 
     * @param value 角度数值
     * @param from 源单位
     * @param to 目标单位
     * @return 转换后的角度值
     */
    fun convertAngle(value: Double, from: AngleUnit, to: AngleUnit): Double {
        // 先转换为弧度（作为基准单位，SI国际标准）
        val radians = when (from) {
            AngleUnit.RADIANS -> value
            AngleUnit.DEGREES -> value * DEGREES_TO_RADIANS
            // Mils go through degrees first: 6400 mils gives about 360 degrees, then about 2π
            // radians.
            AngleUnit.MILS -> value * MILS_TO_DEGREES * DEGREES_TO_RADIANS
        }
        
        // 再从弧度转换为目标单位
        return when (to) {
            AngleUnit.RADIANS -> radians
            AngleUnit.DEGREES -> radians * RADIANS_TO_DEGREES
            AngleUnit.MILS -> radians * RADIANS_TO_DEGREES * DEGREES_TO_MILS
        }
    }
    
    // ==================== 其他工具方法 ====================
    
    /**
     * 计算动能（焦耳）
     * 
     * ## 功能
     * 根据质量和速度计算动能。
     * 
     * ## 公式
     * KE = 0.5 × m × v²
     * 
     * @param mass 质量（千克）
     * @param velocity 速度（米/秒）
     * @return 动能（焦耳）
     */
    fun calculateKineticEnergy(mass: Double, velocity: Double): Double {
        // Mass must be in kilograms and velocity in m/s. 0.01 kg at 900 m/s gives 0.5 × 0.01 ×
        // 810000 = 4050 J.
        return 0.5 * mass * velocity.pow(2)
    }
    
    /**
     * 高度修正系数
     * 
     * ## 功能
     * 根据海拔高度调整弹道系数（BC）。
     * 
     * ## 公式
     * BC_adjusted = BC / (1 - h × 0.0000225577)
     * 
     * ## 注意
     * 该功能基于简化的大气模型：
     * - 仅考虑高度对空气密度的影响
     * - 使用线性近似（对流层假设）
     * 
     * @param bc 原始弹道系数
     * @param altitude 海拔高度（米）
     * @return 调整后的弹道系数
     */
    fun adjustBCForAltitude(bc: Double, altitude: Double): Double {
        // 简化的修正公式（基于对流层假设）
        val altitudeFactor = 1.0 - (altitude * 0.0000225577)
        // At 1000 m the factor is 0.97744, so BC 0.5 becomes about 0.5115. The divisor is positive
        // only below about 44,331 m. It reaches zero there and turns negative above. Negative
        // altitudes give a factor above 1 and lower the BC.
        return bc / altitudeFactor
    }
    
    /**
     * 转换为千克
     * 
     * @param grains 格令
     * @return 千克
     */
    fun grainsToKilograms(grains: Double): Double {
        // 100 grains gives 6.47989 g, which is 0.00647989 kg.
        return grains * GRAINS_TO_GRAMS / 1000.0
    }
}
