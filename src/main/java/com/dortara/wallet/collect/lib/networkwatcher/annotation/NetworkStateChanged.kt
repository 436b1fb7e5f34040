package com.dortara.wallet.collect.lib.networkwatcher.annotation

/**
 * enables this method as a network state listener
 *
 * @param notifyOnAppStart whether to notify on app start
 */
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.PROPERTY_GETTER
)
/**
 * Runtime retention keeps the annotation visible to reflection while the app runs.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class NetworkStateChanged(val notifyOnAppStart: Boolean = true)
