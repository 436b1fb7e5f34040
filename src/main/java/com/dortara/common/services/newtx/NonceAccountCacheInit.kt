package com.dortara.common.services.newtx

/**
 * Creates the empty map that backs the nonce account cache.
 */
internal object NonceAccountCacheInit : () -> Map<String, Set<String>> {
    /**
     * Each call returns a new mutable map behind a read-only Map type.
     */
    override operator fun invoke() = mutableMapOf<String, Set<String>>()
}
