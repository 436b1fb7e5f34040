package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Property reference to the unspent id, used when saving unspents. */
internal val saveUnspentId = Unspend::id
