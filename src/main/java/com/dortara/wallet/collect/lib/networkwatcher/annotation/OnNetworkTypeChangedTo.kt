package com.dortara.wallet.collect.lib.networkwatcher.annotation

/**
 * enables this method as a network state listener
 *
 * @param type network type
 * @param notifyOnAppStart whether to notify on app start
 */
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.PROPERTY_GETTER
)
/**
 * Runtime retention keeps both values readable by reflection; type has no default and must always
 * be given.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class OnNetworkTypeChangedTo(val notifyOnAppStart: Boolean = true, val type: Int)
