/*
 * Stand-in for cc.cloudist.acplibrary (ACProgressLite, a progress-dialog library no registry
 * serves): the constants its callers pass. The values are the ones the callers also use as
 * plain numbers (direction(100), updateType(201)).
 */
package cc.cloudist.acplibrary

object ACProgressConstant {
    /** The flower turns clockwise. */
    const val DIRECT_CLOCKWISE = 100
    /** The flower turns anticlockwise. */
    const val DIRECT_ANTI_CLOCKWISE = 101
    /** The pie fills by itself, without end. */
    const val PIE_AUTO_UPDATE = 200
    /** The pie shows what setPiePercentage gives it. */
    const val PIE_MANUAL_UPDATE = 201
}
