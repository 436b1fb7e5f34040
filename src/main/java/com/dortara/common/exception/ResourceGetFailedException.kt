/*
 * Business exception for a failed resource fetch; its default message can be overridden.
 */
package com.dortara.common.exception

class ResourceGetFailedException(msg: String = "资源获取失败") : DortaraBusinessException(msg)
