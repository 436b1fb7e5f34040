/*
 * Wraps an ORMLite DAO for UnspentInscription rows. createOrUpdate inserts a row when its id is
 * new and updates it otherwise, returning ORMLite's status. The lookup finds a row by hash that
 * also has status 1.
 */
package com.dortara.common.db

import com.dortara.common.colName
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource

internal class UnspentInscriptionDao(connectionSource: ConnectionSource) {

    private val dao: Dao<UnspentInscription, *> =
        DaoManager.createDao(connectionSource, UnspentInscription::class.java)

    fun createOrUpdate(unspentInscription: UnspentInscription): Dao.CreateOrUpdateStatus {
        return this.dao.createOrUpdate(unspentInscription)
    }

    /**
     * Returns only the first row matching both conditions, or null when none matches.
     */
    fun getUnspentInscription(hash: String): UnspentInscription? {
        return this.dao.queryBuilder()
            .where()
            .eq(UnspentInscription::hash.colName, hash)
            .and()
            .eq(UnspentInscription::status.colName, 1)
            .queryForFirst()
    }
}
