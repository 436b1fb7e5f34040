/*
 * Models a named restore step with optional child steps, a status from the companion constants and
 * a message.
 */
package com.dortara.common.services

class WalletRestoreStep(val name: String) {
    val childrenSteps: MutableList<WalletRestoreStep> = ArrayList()

    var status: Int = NOT_START
    var msg: String? = null

    /**
     * Steps compare and hash by name only, so status, message and children are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is WalletRestoreStep) {
            return false
        }
        other as WalletRestoreStep?

        if (name != other.name) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    companion object {
        val NOT_START: Int = 0
        val WORKING: Int = 1
        val ERROR: Int = 2
        val COMPLETE: Int = 3
    }
}
