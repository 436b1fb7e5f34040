package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Hash extractor for online unspent membership checks. */
internal val unspentOnlineExistsHash = Unspend::hash
