/*
 * A reply object whose fields are all mutable; the text fields start as empty strings and data
 * starts as null.
 */
package com.dortara.common.net.websocket

class ResponseObj {
    var data: Any? = null
    var rep: String = ""
    var id: String = ""
    var msg: String = ""
    var code: String = ""

}
