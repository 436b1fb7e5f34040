package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Property reference to the unspent status, used when saving unspents. */
internal val saveUnspentStatus = Unspend::status
