package com.dortara.common.services

import com.github.benmanes.caffeine.cache.Caffeine
import java.util.concurrent.TimeUnit

/**
 * The chain metadata that DOT signing needs, per currency, read from the server (fetchMetadata)
 * and kept for 10 minutes. An empty answer (a failed request) is not kept, so the next call asks
 * again.
 */
object DotMetadataCache {
    private val cache = Caffeine.newBuilder()
        .expireAfterWrite(10, TimeUnit.MINUTES)
        .build<String, String>()

    suspend fun getMedadata(currency: String): String {
        cache.getIfPresent(currency)?.let { return it }
        val metadata = fetchMetadata(currency)
        if (metadata.isNotEmpty()) cache.put(currency, metadata)
        return metadata
    }
}
