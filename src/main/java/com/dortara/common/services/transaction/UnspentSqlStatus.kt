package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** DB predicate field projection for unspent status. */
internal val unspentSqlStatus = Unspend::status
