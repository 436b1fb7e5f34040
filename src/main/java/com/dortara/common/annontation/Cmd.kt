/*
 * Marks a function as the handler for a named command, with token and wallet-initialization flags
 * that both default to true.
 */
package com.dortara.common.annontation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Cmd(
    val name: String,
    val needCheckToken: Boolean = true,
    val needWalletInitialized: Boolean = true
)
