package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** Hash extractor used when querying existing unspents by transaction hash. */
internal val saveUnspentQueryHash = Unspend::hash
