/*
 * Holds the AppBusinessApi service, created on first access against the shared base URL.
 */
package com.dortara.approval.core.net

import com.dortara.common.net.Api
import com.dortara.common.net.HttpRepository

object RepoUtil {
    val businessApi: AppBusinessApi by
        lazy { HttpRepository.service(AppBusinessApi::class.java, Api.HTTP_BASE_URL) }
}
