/*
 * Holds a named, serializable ballistic setup: one BallisticInput plus metadata (timestamps,
 * default flag, description, tags). Every update method returns a new instance through copy() and
 * leaves the original untouched. All of them except asDefault also set modifiedAt from
 * currentTimeMillis(). The companion object builds a stock default profile and a map of ready-made
 * ammunition presets.
 */
package com.lordabex.lordabex.ballistic.model

import com.lordabex.lordabex.util.currentTimeMillis
import kotlinx.serialization.Serializable

/**
 * 弹道配置文件
 */
@Serializable
data class BallisticProfile(
    val name: String,
    val input: BallisticInput,
    val createdAt: Long = currentTimeMillis(),
    val modifiedAt: Long = currentTimeMillis(),
    val isDefault: Boolean = false,
    val description: String = "",
    val tags: List<String> = emptyList()
) {
    /**
     * 更新时间戳
     */
    fun withUpdatedTimestamp(): BallisticProfile {
        // Only modifiedAt changes; createdAt and all other fields carry over from the original.
        return copy(modifiedAt = currentTimeMillis())
    }

    /**
     * 更新输入数据
     */
    fun withInput(newInput: BallisticInput): BallisticProfile {
        // Swaps the whole input object and stamps modifiedAt in the same copy, so the timestamp
        // cannot be left stale.
        return copy(
            input = newInput,
            modifiedAt = currentTimeMillis()
        )
    }

    /**
     * 设置为默认配置
     */
    fun asDefault(): BallisticProfile {
        // Unlike the other updaters, this leaves modifiedAt untouched. It flags only this copy,
        // and nothing here clears isDefault on any other profile.
        return copy(
            isDefault = true
        )
    }

    /**
     * 添加标签
     */
    fun addTag(tag: String): BallisticProfile {
        // Duplicates are skipped, but modifiedAt is still refreshed. For example, tags ["a"] with
        // addTag("a") keeps ["a"] and gets a new timestamp, while addTag("b") gives ["a","b"].
        val newTags = if (tags.contains(tag)) tags else tags + tag
        return copy(
            tags = newTags,
            modifiedAt = currentTimeMillis()
        )
    }

    /**
     * 移除标签
     */
    fun removeTag(tag: String): BallisticProfile {
        // Drops every occurrence of the tag. Removing an absent tag returns an equal list but
        // still refreshes modifiedAt.
        val newTags = tags.filter { it != tag }
        return copy(
            tags = newTags,
            modifiedAt = currentTimeMillis()
        )
    }

    companion object {
        /**
         * 创建默认弹道配置
         */
        fun default(name: String = "Default"): BallisticProfile {
            // Each call builds a new instance, so createdAt and modifiedAt take the time of the
            // call. It passes every BallisticInput field explicitly, with distance equal to
            // zeroRange (100), and marks the profile as default.
            return BallisticProfile(
                name = name,
                input = BallisticInput(
                    distance = 100.0,
                    muzzleVelocity = 2800.0,
                    ballisticCoefficient = 0.5,
                    bulletWeight = 150.0,
                    zeroRange = 100.0,
                    sightHeight = 1.5,
                    windSpeed = 0.0,
                    windDirection = 0.0,
                    shootingAngle = 0.0,
                    temperature = 59.0,
                    pressure = 29.92,
                    humidity = 78.0,
                    altitude = 0.0,
                    modelType = BallisticModelType.G1
                ),
                isDefault = true,
                description = "默认弹道配置"
            )
        }


        /**
         * 常用弹药预设配置
         */
        fun commonPresets(): Map<String, BallisticProfile> {
            // Builds a fresh map on each call, and each key matches its profile's name. These
            // inputs leave wind, angle, atmosphere and model type at whatever defaults
            // BallisticInput declares. Every preset sets distance equal to zeroRange and keeps
            // isDefault false.
            return mapOf(
                "223 Remington" to BallisticProfile(
                    name = "223 Remington",
                    input = BallisticInput(
                        distance = 100.0,
                        muzzleVelocity = 3200.0,
                        ballisticCoefficient = 0.250,
                        bulletWeight = 55.0,
                        zeroRange = 100.0,
                        sightHeight = 1.5,
                        description = "223雷明顿，55格令"
                    ),
                    description = "223雷明顿步枪，55格令弹头"
                ),
                "308 Winchester" to BallisticProfile(
                    name = "308 Winchester",
                    input = BallisticInput(
                        distance = 100.0,
                        muzzleVelocity = 2800.0,
                        ballisticCoefficient = 0.450,
                        bulletWeight = 150.0,
                        zeroRange = 100.0,
                        sightHeight = 1.5,
                        description = "308温彻斯特，150格令"
                    ),
                    description = "308温彻斯特步枪，150格令弹头"
                ),
                "9mm Luger" to BallisticProfile(
                    name = "9mm Luger",
                    input = BallisticInput(
                        distance = 25.0,
                        muzzleVelocity = 1150.0,
                        ballisticCoefficient = 0.150,
                        bulletWeight = 115.0,
                        zeroRange = 25.0,
                        sightHeight = 1.0,
                        description = "9mm鲁格，115格令"
                    ),
                    description = "9mm手枪，115格令弹头"
                ),
                "12 Gauge Slug" to BallisticProfile(
                    name = "12 Gauge Slug",
                    input = BallisticInput(
                        distance = 50.0,
                        muzzleVelocity = 1600.0,
                        ballisticCoefficient = 0.100,
                        bulletWeight = 437.5,
                        zeroRange = 50.0,
                        sightHeight = 1.5,
                        description = "12号独头弹"
                    ),
                    description = "12号霰弹枪独头弹"
                )
            )
        }
    }
}
