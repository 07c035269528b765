/*
 * Hands out ballistic calculators by model type. Each one is created on first request and kept in
 * one of two caches, so later requests for the same type get the same object. String and drag-type
 * lookups are both translated into a BallisticModelType and then go through the same cached path,
 * while custom drag tables bypass the caches entirely. G1, G7 and SIMPLE map to dedicated classes
 * and every other type goes to MultiDragBallisticCalculator.create. clearCache empties both
 * caches, so calls after it build new instances.
 */
package com.lordabex.lordabex.ballistic.calculator

import com.lordabex.lordabex.ballistic.model.BallisticModelType
import com.lordabex.lordabex.ballistic.model.CustomDragTable
import com.lordabex.lordabex.ballistic.model.DragModelType

/**
 * 弹道计算器工厂
 * 用于获取不同类型的弹道计算器
 */
object BallisticCalculatorFactory {
    
    /**
     * This cache holds the basic-interface calculators and is separate from advancedCalculators,
     * so asking for G1 here and through getAdvancedCalculator yields two different
     * G1BallisticCalculator objects.
     */
    private val calculators = mutableMapOf<BallisticModelType, BallisticCalculator>()
    private val advancedCalculators = mutableMapOf<BallisticModelType, AdvancedBallisticCalculator>()
    
    /**
     * 获取弹道计算器
     */
    fun getCalculator(modelType: BallisticModelType): BallisticCalculator {
        // getOrPut runs the creation lambda only when the key is absent, so each type is
        // constructed once until clearCache is called.
        return calculators.getOrPut(modelType) {
            createCalculatorForType(modelType)
        }
    }
    
    /**
     * 获取高级弹道计算器
     */
    fun getAdvancedCalculator(modelType: BallisticModelType): AdvancedBallisticCalculator {
        return advancedCalculators.getOrPut(modelType) {
            createAdvancedCalculatorForType(modelType)
        }
    }
    
    /**
     * 根据字符串类型获取弹道计算器
     */
    fun getCalculator(modelTypeString: String): BallisticCalculator {
        return try {
            // The name is upper-cased before valueOf, so "g7" resolves to G7; a name that matches
            // no constant, such as "abc", throws IllegalArgumentException and falls back to G1.
            val modelType = BallisticModelType.valueOf(modelTypeString.uppercase())
            getCalculator(modelType)
        } catch (e: IllegalArgumentException) {
            // 默认使用G1
            getCalculator(BallisticModelType.G1)
        }
    }
    
    /**
     * 根据阻力模型类型获取高级计算器
     */
    fun getAdvancedCalculator(dragModelType: DragModelType): AdvancedBallisticCalculator {
        // The when has no else branch, so adding a DragModelType constant stops compilation here
        // until it is mapped; SIMPLE has no drag counterpart and cannot be reached through this
        // overload.
        val modelType = when (dragModelType) {
            DragModelType.G1 -> BallisticModelType.G1
            DragModelType.G2 -> BallisticModelType.G2
            DragModelType.G5 -> BallisticModelType.G5
            DragModelType.G6 -> BallisticModelType.G6
            DragModelType.G7 -> BallisticModelType.G7
            DragModelType.G8 -> BallisticModelType.G8
            DragModelType.GL -> BallisticModelType.GL
            DragModelType.RA4 -> BallisticModelType.RA4
            DragModelType.CUSTOM -> BallisticModelType.CUSTOM
        }
        return getAdvancedCalculator(modelType)
    }
    
    /**
     * 创建自定义阻力计算器
     */
    fun createCustomDragCalculator(customTable: CustomDragTable): AdvancedBallisticCalculator {
        // The result is stored in neither cache, so each call goes back to createCustom with the
        // table it is given.
        return MultiDragBallisticCalculator.createCustom(customTable)
    }
    
    /**
     * 获取所有支持的弹道模型类型
     */
    fun supportedModelTypes(): List<BallisticModelType> {
        return BallisticModelType.values().toList()
    }
    
    /**
     * 获取所有支持的阻力模型类型
     */
    fun supportedDragModelTypes(): List<DragModelType> {
        return DragModelType.values().toList()
    }
    
    /**
     * 清理计算器缓存
     */
    fun clearCache() {
        calculators.clear()
        advancedCalculators.clear()
    }
    
    /**
     * 创建计算器实例
     */
    private fun createCalculatorForType(modelType: BallisticModelType): BallisticCalculator {
        // Each branch builds a fresh object, and the result is kept only by the getOrPut call in
        // getCalculator.
        return when (modelType) {
            BallisticModelType.G1 -> G1BallisticCalculator()
            BallisticModelType.G7 -> G7BallisticCalculator()
            BallisticModelType.SIMPLE -> SimpleBallisticCalculator()
            BallisticModelType.G2 -> MultiDragBallisticCalculator.create(DragModelType.G2)
            BallisticModelType.G5 -> MultiDragBallisticCalculator.create(DragModelType.G5)
            BallisticModelType.G6 -> MultiDragBallisticCalculator.create(DragModelType.G6)
            BallisticModelType.G8 -> MultiDragBallisticCalculator.create(DragModelType.G8)
            BallisticModelType.GL -> MultiDragBallisticCalculator.create(DragModelType.GL)
            BallisticModelType.RA4 -> MultiDragBallisticCalculator.create(DragModelType.RA4)
            BallisticModelType.CUSTOM -> MultiDragBallisticCalculator.create(DragModelType.CUSTOM)
        }
    }
    
    /**
     * 创建高级计算器实例
     */
    private fun createAdvancedCalculatorForType(modelType: BallisticModelType): AdvancedBallisticCalculator {
        // This mirrors createCalculatorForType branch for branch, and its return type requires
        // every class listed here to implement AdvancedBallisticCalculator.
        return when (modelType) {
            BallisticModelType.G1 -> G1BallisticCalculator()
            BallisticModelType.G7 -> G7BallisticCalculator()
            BallisticModelType.SIMPLE -> SimpleBallisticCalculator()
            BallisticModelType.G2 -> MultiDragBallisticCalculator.create(DragModelType.G2)
            BallisticModelType.G5 -> MultiDragBallisticCalculator.create(DragModelType.G5)
            BallisticModelType.G6 -> MultiDragBallisticCalculator.create(DragModelType.G6)
            BallisticModelType.G8 -> MultiDragBallisticCalculator.create(DragModelType.G8)
            BallisticModelType.GL -> MultiDragBallisticCalculator.create(DragModelType.GL)
            BallisticModelType.RA4 -> MultiDragBallisticCalculator.create(DragModelType.RA4)
            BallisticModelType.CUSTOM -> MultiDragBallisticCalculator.create(DragModelType.CUSTOM)
        }
    }
}
