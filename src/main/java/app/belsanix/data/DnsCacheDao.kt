/*
 * Room queries over the dns_cache table: a lookup that ignores entries older than a cutoff, a
 * replacing insert, a row count and an age-based purge.
 */
package app.belsanix.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DnsCacheDao {

    /** The entry for domain cached after minTime, or null. */
    @Query("SELECT * FROM dns_cache WHERE domain = :domain AND cachedAt > :minTime")
    suspend fun get(domain: String, minTime: Long): DnsCacheEntry?

    /** A domain checked again replaces its older entry. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: DnsCacheEntry)

    /**
     * Counts every row, stale ones included.
     */
    @Query("SELECT COUNT(*) FROM dns_cache")
    suspend fun count(): Int

    /** Removes every entry cached before time. */
    @Query("DELETE FROM dns_cache WHERE cachedAt < :time")
    suspend fun cleanup(time: Long)
}
