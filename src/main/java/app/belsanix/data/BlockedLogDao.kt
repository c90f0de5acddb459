/*
 * Room DAO through which the VPN service records each blocked domain.
 */
package app.belsanix.data

import androidx.room.Dao
import androidx.room.Insert

@Dao
interface BlockedLogDao {
    @Insert
    suspend fun insert(log: BlockedLog)
}
