package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Property reference to the unspent hash, used when deleting unspents by hash. */
internal val deleteUnspendHash = Unspend::hash
