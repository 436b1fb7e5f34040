/*
 * Resolves ORMLite column names for Kotlin mutable properties from the DatabaseField annotation on
 * their Java fields.
 */
package com.dortara.common.utils

import com.j256.ormlite.field.DatabaseField
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.jvm.javaField

object ReflectUtils {
    fun getColumnName(clazz: Class<*>, field: KMutableProperty1<*, *>): String? {
        val declaredField = clazz.getDeclaredField(field.name)
        val annotation = declaredField.getAnnotation(DatabaseField::class.java)
        // Null when the field has no DatabaseField annotation; an empty columnName falls back to
        // the field name.
        return annotation?.columnName?.ifEmpty { declaredField.name }
    }

    fun getColumnName(field: KMutableProperty1<*, *>): String {
        val dbFieldAnnotation = field.javaField?.annotations?.find {
            it.annotationClass == DatabaseField::class
        } as? DatabaseField
        // Unlike the overload above, a missing annotation also falls back to the property name.
        return dbFieldAnnotation?.columnName?.takeIf { it.isNotEmpty() } ?: field.name
    }
}
