package com.dortara.common.net

import com.alibaba.fastjson.JSON
import com.dortara.common.services.LocalConfigService
import com.dortara.common.utils.cypto.RSASignature
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 请求参数
 */
data class Params<T>(
    @Expose(serialize = false, deserialize = false)
    val dataObj: T
) {
    // dataObj 序列化为 JSON 字符串
    @SerializedName("data")
    var data: String = JSON.toJSONString(dataObj)

    // 对正文做 SHA256WithRSA 签名
    @Expose(serialize = true, deserialize = false)
    @SerializedName("sign")
    var sign: String = RSASignature.signBySHA256WithRSA(data, LocalConfigService.privateKey , "utf8")
}
