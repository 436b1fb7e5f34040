package com.dortara.wallet.collect.lib.pages

/**
 * Preference file name and key. Readers and writers must use exactly these strings.
 */
const val SHARED_PREFS_FILENAME = "biometric_prefs"
const val CIPHERTEXT_WRAPPER = "ciphertext_wrapper"
