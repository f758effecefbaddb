package im.actor.sdk.util.brand

import im.actor.sdk.BuildConfig

object Brand {

    /** The BuildConfig array itself, so a shuffle of it reorders the brand's gateways. */
    val gateWays: Array<String>
        get() = BuildConfig.GATEWAYS

    /** The brand's endpoints, or its gateways when it lists none. */
    val endPoints: Array<String>
        get() = if (BuildConfig.ENDPOINTS.isEmpty()) gateWays else BuildConfig.ENDPOINTS

    val defaultLanguage: String
        get() = BuildConfig.DEFAULT_LANGUAGE

    val defaultCalendar: String?
        get() = BuildConfig.DEFAULT_CALENDAR.ifEmpty { null }

    /** The official brand adds no suffix to the app id. */
    val isOfficial: Boolean
        get() = BuildConfig.ID_SUFFIX.isEmpty()
}
