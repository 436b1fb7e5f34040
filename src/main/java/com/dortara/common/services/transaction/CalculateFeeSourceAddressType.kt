/*
 * Gson type token for deserializing a JSON array into List<String>.
 */
package com.dortara.common.services.transaction

import com.google.gson.reflect.TypeToken

class CalculateFeeSourceAddressType : TypeToken<List<String>>()
