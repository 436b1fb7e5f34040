package com.dortara.common.services.transaction

/** No-op callback for the unspents channel. */
internal val addUnspentsChannelCallback: (Pair<String, String>) -> Unit = {}
