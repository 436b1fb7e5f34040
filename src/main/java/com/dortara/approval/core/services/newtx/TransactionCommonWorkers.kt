/*
 * Holds a shared mutable top-level DAO reference that is null until assigned.
 */
package com.dortara.approval.core.services.newtx

import com.dortara.approval.core.db.dao.BitcoinRecordIdMapDao

var accelerateBitcoinRecordIdMapDao: BitcoinRecordIdMapDao? = null
