/*
 * A parameterless function annotation that stays readable through reflection at runtime.
 */
package com.dortara.common.annontation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Required {
}
