/*
 * Declares Excel checking, callback-based parsing and report saving for wallet file imports.
 */
package com.dortara.common.services

import java.io.File

interface IWalletImporter {
    fun parseExcel(file: File, callback: ParseCallback)
    fun save(reportFile: File, callback: SaveCallback)
    fun isExcel(file: File):Boolean


}
