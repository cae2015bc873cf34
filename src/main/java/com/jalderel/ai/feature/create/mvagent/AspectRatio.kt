package com.jalderel.ai.feature.create.mvagent

/** Music video aspect ratios; [value] is the wire form the create APIs and the model catalog use. */
enum class AspectRatio(val value: String) {
    SIXTEEN_BY_NINE("16:9"), NINE_BY_SIXTEEN("9:16"), ONE_BY_ONE("1:1"), FOUR_BY_THREE("4:3"), THREE_BY_FOUR("3:4");

    val apiValue: String get() = value

    fun label(): String = value

    fun displayName(): String = value

    companion object {
        /** Null when no entry has this wire value. */
        @JvmStatic
        fun findByValue(value: String): AspectRatio? = entries.firstOrNull { it.value == value }
    }
}

typealias MvAspectRatio = AspectRatio
