package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Property reference to the unspent hash, used when looking up existing unspents. */
internal val existsUnspentHash = Unspend::hash
