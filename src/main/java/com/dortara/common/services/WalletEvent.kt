/*
 * Carries a single event whose only data is its WalletEventType.
 */
package com.dortara.common.services

class WalletEvent(val type: WalletEventType)
