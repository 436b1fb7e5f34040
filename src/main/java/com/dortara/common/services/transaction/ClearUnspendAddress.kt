package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Property reference to the unspent address, used when clearing unspents. */
internal val clearUnspendAddress = Unspend::address
