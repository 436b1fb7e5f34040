/*
 * Request body pairing the device UUID with the unsent-record entries that submitUnsendRecord
 * uploads.
 */
package com.dortara.approval.core.net

data class UnsendRecordParam(val deviceUuid: String, val unsentList: Collection<UnsendRecordLog>)
