package im.actor.core.utils

import im.actor.sdk.BuildConfig

/** A font family; its string is the asset path prefix of the family's files. */
enum class FontType(private val assetPrefix: String) {
    DEFAULT("fonts/default/");

    override fun toString(): String = assetPrefix
}

fun getDefaultFontType(): FontType = getFontType(BuildConfig.DEFAULT_FONT)

fun getFontType(name: String): FontType =
    FontType.values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: FontType.DEFAULT
