package com.dortara.common.services.transaction

import com.dortara.common.db.Unspend

/** DB predicate field projection for unspent address. */
internal val unspentSqlAddress = Unspend::address
