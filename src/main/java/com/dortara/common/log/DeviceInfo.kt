/*
 * ORMLite-mapped row in t_device_info describing the device's hardware, OS and logging level, with
 * every column nullable.
 */
package com.dortara.common.log

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "t_device_info")
class DeviceInfo {
    /**
     * Not marked as an id, so no column of this table is declared as its key.
     */
    @DatabaseField(columnName = "device_id")
    var deviceId: String? = null

    @DatabaseField(columnName = "os")
    var os: String? = null

    @DatabaseField(columnName = "cpu")
    var cpu: String? = null

    @DatabaseField(columnName = "ram")
    var ram: String? = null

    @DatabaseField(columnName = "support_abis")
    var supportAbis: String? = null

    @DatabaseField(columnName = "model")
    var model: String? = null

    @DatabaseField(columnName = "manufact")
    var manufact: String? = null

    /**
     * Stored as LONG_STRING, so density text is not held to the default string column length.
     */
    @DatabaseField(columnName = "density", dataType = DataType.LONG_STRING)
    var density: String? = null

    /**
     * New objects start at level 3.
     */
    @DatabaseField(columnName = "log_level")
    var logLevel : Int? = 3

    /**
     * Labels supportAbis as cpuArchitecture and leaves out logLevel.
     */
    override fun toString(): String {
        return "DeviceInfo(" +
                "deviceId='$deviceId', " +
                "os=$os, " +
                "cpu=$cpu, " +
                "ram=$ram, " +
                "cpuArchitecture=$supportAbis, " +
                "model=$model, " +
                "manufact=$manufact, " +
                "density=$density)"
    }
}
