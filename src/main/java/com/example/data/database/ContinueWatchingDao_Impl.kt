/*
 * Stores, reads and removes ContinueWatching records in the continue_watching table of a Room
 * database, converting each object's twelve fields to and from columns. Writes go through an
 * insert adapter that replaces a conflicting row. Each other operation prepares SQL on a
 * connection handed out by performSuspending or createFlow, binds its arguments, steps the
 * statement and closes it in a finally block. The lookup and the targeted delete bind one string
 * argument to several columns, so a caller may pass an id, a stream URL or, for deletion, a title.
 * The list query is a Flow tied to the table name, so it emits again after changes to
 * continue_watching.
 */
package com.example.data.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ContinueWatchingDao_Impl(
  __db: RoomDatabase,
) : ContinueWatchingDao {
  /**
   * Database that every query and write in this class runs against; it is assigned once in init
   * and never replaced.
   */
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * Holds the insert SQL and the field-to-placeholder mapping; only insertContinueWatching uses
   * it. With INSERT OR REPLACE, a row that conflicts on a unique constraint is deleted and the new
   * one inserted, so saving progress for an item already stored overwrites it instead of failing.
   */
  private val __insertAdapterOfContinueWatching: EntityInsertAdapter<ContinueWatching> =
      object : EntityInsertAdapter<ContinueWatching>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `continue_watching` (`id`,`streamUrl`,`title`,`posterUrl`,`progressMs`,`durationMs`,`lastWatchedTime`,`type`,`seriesTitle`,`seasonNumber`,`episodeNumber`,`m3uTitle`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        // Placeholder positions 1 to 12 must follow the column order in createQuery, so adding or
        // reordering a column means changing both. Nullable fields get an explicit bindNull rather
        // than being skipped.
        protected override fun bind(statement: SQLiteStatement, entity: ContinueWatching) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.streamUrl)
          statement.bindText(3, entity.title)
          val _tmpPosterUrl: String? = entity.posterUrl
          if (_tmpPosterUrl == null) {
            statement.bindNull(4)
          } else {
            statement.bindText(4, _tmpPosterUrl)
          }
          statement.bindLong(5, entity.progressMs)
          statement.bindLong(6, entity.durationMs)
          statement.bindLong(7, entity.lastWatchedTime)
          statement.bindText(8, entity.type)
          val _tmpSeriesTitle: String? = entity.seriesTitle
          if (_tmpSeriesTitle == null) {
            statement.bindNull(9)
          } else {
            statement.bindText(9, _tmpSeriesTitle)
          }
          // Season and episode numbers are Ints stored as SQLite INTEGER, so they are widened with
          // toLong here and narrowed with toInt when read back.
          val _tmpSeasonNumber: Int? = entity.seasonNumber
          if (_tmpSeasonNumber == null) {
            statement.bindNull(10)
          } else {
            statement.bindLong(10, _tmpSeasonNumber.toLong())
          }
          val _tmpEpisodeNumber: Int? = entity.episodeNumber
          if (_tmpEpisodeNumber == null) {
            statement.bindNull(11)
          } else {
            statement.bindLong(11, _tmpEpisodeNumber.toLong())
          }
          val _tmpM3uTitle: String? = entity.m3uTitle
          if (_tmpM3uTitle == null) {
            statement.bindNull(12)
          } else {
            statement.bindText(12, _tmpM3uTitle)
          }
        }
      }


  /**
   * The flags given to performSuspending mark the call as a write (not read-only) that runs inside
   * a transaction.
   */
  public override suspend fun insertContinueWatching(item: ContinueWatching): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContinueWatching.insert(_connection, item)
  }


  public override suspend fun getContinueWatching(id: String): ContinueWatching? {
    // The same id is bound to both placeholders, so a lookup by either the row id or the stream
    // URL finds the item. If one row matches by id and another by streamUrl, only the first row
    // returned is used, and the query has no ORDER BY to fix which one that is.
    val _sql: String = "SELECT * FROM continue_watching WHERE id = ? OR streamUrl = ?"
    // Read-only access without a transaction, since the call makes one SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        // Column positions are looked up by name once, before reading any row; a missing column
        // throws here instead of returning wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfProgressMs: Int = getColumnIndexOrThrow(_stmt, "progressMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfLastWatchedTime: Int = getColumnIndexOrThrow(_stmt, "lastWatchedTime")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSeriesTitle: Int = getColumnIndexOrThrow(_stmt, "seriesTitle")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfM3uTitle: Int = getColumnIndexOrThrow(_stmt, "m3uTitle")
        val _result: ContinueWatching?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStreamUrl: String
          _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpProgressMs: Long
          _tmpProgressMs = _stmt.getLong(_columnIndexOfProgressMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpLastWatchedTime: Long
          _tmpLastWatchedTime = _stmt.getLong(_columnIndexOfLastWatchedTime)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(_columnIndexOfSeriesTitle)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(_columnIndexOfSeriesTitle)
          }
          val _tmpSeasonNumber: Int?
          if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
            _tmpSeasonNumber = null
          } else {
            // The stored INTEGER is read as Long and cut down to Int, matching how bind widened it
            // on insert.
            _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
          }
          val _tmpEpisodeNumber: Int?
          if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
            _tmpEpisodeNumber = null
          } else {
            _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          }
          val _tmpM3uTitle: String?
          if (_stmt.isNull(_columnIndexOfM3uTitle)) {
            _tmpM3uTitle = null
          } else {
            _tmpM3uTitle = _stmt.getText(_columnIndexOfM3uTitle)
          }
          _result = ContinueWatching(_tmpId,_tmpStreamUrl,_tmpTitle,_tmpPosterUrl,_tmpProgressMs,_tmpDurationMs,_tmpLastWatchedTime,_tmpType,_tmpSeriesTitle,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpM3uTitle)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Re-runs the query whenever Room reports a change to continue_watching, most recently watched
   * first; an empty table yields an empty list. For example, rows with lastWatchedTime 300, 100
   * and 200 come out in the order 300, 200, 100.
   */
  public override fun getAllContinueWatchingFlow(): Flow<List<ContinueWatching>> {
    val _sql: String = "SELECT * FROM continue_watching ORDER BY lastWatchedTime DESC"
    // The false argument runs each query outside a transaction, and the table array names what the
    // Flow watches for changes.
    return createFlow(__db, false, arrayOf("continue_watching")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPosterUrl: Int = getColumnIndexOrThrow(_stmt, "posterUrl")
        val _columnIndexOfProgressMs: Int = getColumnIndexOrThrow(_stmt, "progressMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _columnIndexOfLastWatchedTime: Int = getColumnIndexOrThrow(_stmt, "lastWatchedTime")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSeriesTitle: Int = getColumnIndexOrThrow(_stmt, "seriesTitle")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfM3uTitle: Int = getColumnIndexOrThrow(_stmt, "m3uTitle")
        val _result: MutableList<ContinueWatching> = mutableListOf()
        // Each step moves to the next row in lastWatchedTime order and adds one object, so the
        // list keeps the order the query returns.
        while (_stmt.step()) {
          val _item: ContinueWatching
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStreamUrl: String
          _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPosterUrl: String?
          if (_stmt.isNull(_columnIndexOfPosterUrl)) {
            _tmpPosterUrl = null
          } else {
            _tmpPosterUrl = _stmt.getText(_columnIndexOfPosterUrl)
          }
          val _tmpProgressMs: Long
          _tmpProgressMs = _stmt.getLong(_columnIndexOfProgressMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          val _tmpLastWatchedTime: Long
          _tmpLastWatchedTime = _stmt.getLong(_columnIndexOfLastWatchedTime)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpSeriesTitle: String?
          if (_stmt.isNull(_columnIndexOfSeriesTitle)) {
            _tmpSeriesTitle = null
          } else {
            _tmpSeriesTitle = _stmt.getText(_columnIndexOfSeriesTitle)
          }
          val _tmpSeasonNumber: Int?
          if (_stmt.isNull(_columnIndexOfSeasonNumber)) {
            _tmpSeasonNumber = null
          } else {
            _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
          }
          val _tmpEpisodeNumber: Int?
          if (_stmt.isNull(_columnIndexOfEpisodeNumber)) {
            _tmpEpisodeNumber = null
          } else {
            _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          }
          val _tmpM3uTitle: String?
          if (_stmt.isNull(_columnIndexOfM3uTitle)) {
            _tmpM3uTitle = null
          } else {
            _tmpM3uTitle = _stmt.getText(_columnIndexOfM3uTitle)
          }
          _item =
              ContinueWatching(_tmpId,_tmpStreamUrl,_tmpTitle,_tmpPosterUrl,_tmpProgressMs,_tmpDurationMs,_tmpLastWatchedTime,_tmpType,_tmpSeriesTitle,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpM3uTitle)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteContinueWatching(id: String) {
    // One argument is matched against four columns, so a single call can remove several rows:
    // passing a series name deletes every row whose seriesTitle equals it, and a row whose own
    // title equals the argument is deleted as well. Rows whose seriesTitle is NULL never match the
    // fourth condition.
    val _sql: String = "DELETE FROM continue_watching WHERE id = ? OR streamUrl = ? OR title = ? OR seriesTitle = ?"
    // Runs as a write inside a transaction, like the insert.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _argIndex = 3
        _stmt.bindText(_argIndex, id)
        _argIndex = 4
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE; the number of removed rows is not returned, and no match
        // simply deletes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll() {
    // No WHERE clause, so every row in the table is removed.
    val _sql: String = "DELETE FROM continue_watching"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps to a String, Long or Int that needs no type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
