package com.lordabex.lordabex.ballistic.model

import kotlinx.serialization.Serializable

/**
 * 扩展弹道属性模型
 * 整合弹丸属性、枪械属性和环境参数，提供完整的弹道计算所需数据
 * @property bulletProperties 弹丸属性
 * @property firearmProperties 枪械属性
 * @property atmosphereModel 大气模型
 * @property windModel 风模型
 * @property coriolisEffect 地球自转科里奥利效应
 * @property dragModelType 阻力模型类型
 * @property customDragTable 自定义阻力表
 * @property temperatureSensitivity 温度灵敏度
 * @property referenceTemperature 参考温度
 */
@Serializable
data class ExtendedBallisticProperties(
    val bulletProperties: BulletProperties? = null,
    val firearmProperties: FirearmProperties? = null,
    val atmosphereModel: AtmosphereModel? = null,
    val windModel: WindModel? = null,
    val coriolisEffect: CoriolisEffect? = null,
    val dragModelType: DragModelType? = null,
    val customDragTable: CustomDragTable? = null,
    val temperatureSensitivity: Double? = null,
    val referenceTemperature: Double? = null
) {
    companion object {
        /**
         * 创建默认扩展弹道属性
         * @return 默认属性
         */
        fun defaults(): ExtendedBallisticProperties {
            // Fully populated baseline: no wind, Coriolis disabled, G1 drag, so customDragTable is
            // left null. The 15.0 reference temperature equals the ICAO standard sea-level value
            // of 15 °C.
            return ExtendedBallisticProperties(
                bulletProperties = BulletProperties.defaults(),
                firearmProperties = FirearmProperties.defaults(),
                atmosphereModel = AtmosphereModel.icaoStandard(),
                windModel = WindModel.noWind(),
                coriolisEffect = CoriolisEffect.disabled(),
                dragModelType = DragModelType.G1,
                temperatureSensitivity = 0.2,
                referenceTemperature = 15.0
            )
        }
        
        /**
         * 创建仅使用阻力模型的简化属性
         * @param dragModelType 阻力模型类型
         * @return 简化属性
         */
        fun withDragModel(dragModelType: DragModelType): ExtendedBallisticProperties {
            // Only the drag model is set. All other fields, including customDragTable, are left
            // null.
            return ExtendedBallisticProperties(
                dragModelType = dragModelType
            )
        }
        
        /**
         * 创建仅使用自定义阻力表的简化属性
         * @param table 自定义阻力表
         * @return 简化属性
         */
        fun withCustomDragTable(table: CustomDragTable): ExtendedBallisticProperties {
            // Sets the type to CUSTOM together with the table so the two always agree; every other
            // field stays null.
            return ExtendedBallisticProperties(
                dragModelType = DragModelType.CUSTOM,
                customDragTable = table
            )
        }
    }
}
