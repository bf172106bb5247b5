/*
 * Stores and reads four kinds of cached content (categories, live channels, movies and series),
 * each in its own table, on behalf of the ContentCacheDao contract over a RoomDatabase. Writes go
 * through one EntityInsertAdapter field per table, which binds an entity's properties to the
 * positional parameters of an INSERT OR REPLACE statement. Reads run SELECT * and rebuild entities
 * column by column. Every method hands a block to Room's performSuspending or
 * performInTransactionSuspending, which supplies the connection, and each statement is closed
 * before the block returns. Counts, deletes driven by id lists and whole-table clears all use the
 * same prepare, bind, step, close sequence, while replaceAllCache and clearAllCache run the
 * interface's own bodies inside a single transaction.
 */
package com.example.data.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Unchecked-cast and local-variable-name warnings are silenced for the whole class, so the
 * underscore-prefixed names below stay as they are without lint noise.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ContentCacheDao_Impl(
  private val __db: RoomDatabase,
) : ContentCacheDao {
  /**
   * Insert adapter for cached_categories. Every parameter, nullable ones included, is bound on
   * each call, so a NULL is always written explicitly instead of depending on whatever was bound
   * for an earlier row.
   */
  private val __insertAdapterOfCachedCategory: EntityInsertAdapter<CachedCategory> = object :
      EntityInsertAdapter<CachedCategory>() {
    // OR REPLACE means a row that collides with an existing one on a unique or primary key deletes
    // the old row and inserts the new one. Inserting a category again therefore overwrites its
    // stored values instead of failing with a constraint error.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_categories` (`id`,`name`,`type`,`source_id`) VALUES (?,?,?,?)"

    // Parameter indexes are 1-based and must follow the column list in createQuery position by
    // position, so reordering columns in the query means renumbering every bind here.
    protected override fun bind(statement: SQLiteStatement, entity: CachedCategory) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.type)
      // source_id is the only nullable category field. bindText takes a non-null String, so a null
      // is written as SQL NULL through bindNull instead.
      val _tmpSource_id: String? = entity.source_id
      if (_tmpSource_id == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpSource_id)
      }
    }
  }

  /**
   * Same pattern for cached_live_channels: id, number, name and categoryId are required text,
   * while logoUrl and streamUrl may be written as NULL.
   */
  private val __insertAdapterOfCachedLiveChannel: EntityInsertAdapter<CachedLiveChannel> = object :
      EntityInsertAdapter<CachedLiveChannel>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_live_channels` (`id`,`number`,`name`,`categoryId`,`logoUrl`,`streamUrl`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedLiveChannel) {
      statement.bindText(1, entity.id)
      // number is bound as text, not as an integer, so a channel number such as 007 is stored
      // exactly as given, leading zeros included.
      statement.bindText(2, entity.number)
      statement.bindText(3, entity.name)
      statement.bindText(4, entity.categoryId)
      val _tmpLogoUrl: String? = entity.logoUrl
      if (_tmpLogoUrl == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpLogoUrl)
      }
      val _tmpStreamUrl: String? = entity.streamUrl
      if (_tmpStreamUrl == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpStreamUrl)
      }
    }
  }

  /**
   * Adapter for cached_movies with eleven columns. stream_id is a required integer and year an
   * optional one; every other column is text.
   */
  private val __insertAdapterOfCachedMovie: EntityInsertAdapter<CachedMovie> = object :
      EntityInsertAdapter<CachedMovie>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_movies` (`id`,`stream_id`,`title`,`poster`,`description`,`category_id`,`rating`,`stream_url`,`source_id`,`section`,`year`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedMovie) {
      statement.bindText(1, entity.id)
      // SQLiteStatement binds integers only as 64-bit values, so Int properties are widened with
      // toLong here and narrowed back with toInt on the read path.
      statement.bindLong(2, entity.stream_id.toLong())
      statement.bindText(3, entity.title)
      val _tmpPoster: String? = entity.poster
      if (_tmpPoster == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpPoster)
      }
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpDescription)
      }
      // category_id and section have no null branch, so every movie row carries both; they are
      // bound straight from non-null properties.
      statement.bindText(6, entity.category_id)
      val _tmpRating: String? = entity.rating
      if (_tmpRating == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpRating)
      }
      val _tmpStream_url: String? = entity.stream_url
      if (_tmpStream_url == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpStream_url)
      }
      val _tmpSource_id: String? = entity.source_id
      if (_tmpSource_id == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpSource_id)
      }
      statement.bindText(10, entity.section)
      // A year of 1999 is bound as 1999L at parameter 11. A null year binds NULL, which the read
      // path detects with isNull and turns back into null.
      val _tmpYear: Int? = entity.year
      if (_tmpYear == null) {
        statement.bindNull(11)
      } else {
        statement.bindLong(11, _tmpYear.toLong())
      }
    }
  }

  /**
   * The series adapter follows the movie adapter but inserts series_id at position 2, which shifts
   * every later parameter by one: title becomes 4, section 11 and year 12.
   */
  private val __insertAdapterOfCachedSeries: EntityInsertAdapter<CachedSeries> = object :
      EntityInsertAdapter<CachedSeries>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `cached_series` (`id`,`series_id`,`stream_id`,`title`,`poster`,`description`,`category_id`,`rating`,`stream_url`,`source_id`,`section`,`year`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CachedSeries) {
      statement.bindText(1, entity.id)
      val _tmpSeries_id: String? = entity.series_id
      if (_tmpSeries_id == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpSeries_id)
      }
      // Unlike a movie, a series may have no stream_id. The null check binds NULL instead of
      // attempting the Long conversion.
      val _tmpStream_id: Int? = entity.stream_id
      if (_tmpStream_id == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpStream_id.toLong())
      }
      statement.bindText(4, entity.title)
      val _tmpPoster: String? = entity.poster
      if (_tmpPoster == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpPoster)
      }
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDescription)
      }
      statement.bindText(7, entity.category_id)
      val _tmpRating: String? = entity.rating
      if (_tmpRating == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpRating)
      }
      val _tmpStream_url: String? = entity.stream_url
      if (_tmpStream_url == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpStream_url)
      }
      val _tmpSource_id: String? = entity.source_id
      if (_tmpSource_id == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpSource_id)
      }
      statement.bindText(11, entity.section)
      val _tmpYear: Int? = entity.year
      if (_tmpYear == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpYear.toLong())
      }
    }
  }

  /**
   * The false, true pair makes this a writable call run inside a transaction, so the whole list of
   * categories is inserted as one unit. An empty list leaves the table unchanged.
   */
  public override suspend fun insertCategories(categories: List<CachedCategory>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedCategory.insert(_connection, categories)
  }

  /**
   * Same write-in-transaction wrapper for live channels; duplicates by key replace earlier rows
   * through OR REPLACE.
   */
  public override suspend fun insertLiveChannels(channels: List<CachedLiveChannel>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedLiveChannel.insert(_connection, channels)
  }

  /**
   * Movies are inserted through their adapter in one transaction; a later element with the same
   * key as an earlier one in the same list wins.
   */
  public override suspend fun insertMovies(movies: List<CachedMovie>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedMovie.insert(_connection, movies)
  }

  /**
   * Series insert, wrapped the same way as the other three insert methods.
   */
  public override suspend fun insertSeries(series: List<CachedSeries>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCachedSeries.insert(_connection, series)
  }

  /**
   * Runs the default body that ContentCacheDao defines inside one transaction, so whatever deletes
   * and inserts that body performs either commit together or roll back together if any step
   * throws.
   */
  public override suspend fun replaceAllCache(
    categories: List<CachedCategory>,
    live: List<CachedLiveChannel>,
    movies: List<CachedMovie>,
    series: List<CachedSeries>,
  ): Unit = performInTransactionSuspending(__db) {
    // The qualified super call selects the interface's implementation. A plain replaceAllCache
    // call here would dispatch back into this override and recurse without end.
    super@ContentCacheDao_Impl.replaceAllCache(categories, live, movies, series)
  }

  /**
   * Same wrapping for clearAllCache, so the interface body's clears land as a single unit or not
   * at all.
   */
  public override suspend fun clearAllCache(): Unit = performInTransactionSuspending(__db) {
    super@ContentCacheDao_Impl.clearAllCache()
  }

  /**
   * Reads every category with no ORDER BY, so rows come back in whatever order SQLite produces and
   * callers should not rely on that order.
   */
  public override suspend fun getAllCategories(): List<CachedCategory> {
    val _sql: String = "SELECT * FROM cached_categories"
    // The true, false pair marks a read-only call that is not wrapped in a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are resolved by name once, before the loop, so SELECT * still maps
        // correctly if the table's column order differs from the constructor's. A missing column
        // throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "source_id")
        val _result: MutableList<CachedCategory> = mutableListOf()
        // step returns true while a row is available. An empty table skips the loop entirely and
        // yields an empty list, never null.
        while (_stmt.step()) {
          val _item: CachedCategory
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          // isNull is checked before getText so a NULL source_id becomes Kotlin null instead of
          // being read as text.
          val _tmpSource_id: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSource_id = null
          } else {
            _tmpSource_id = _stmt.getText(_columnIndexOfSourceId)
          }
          _item = CachedCategory(_tmpId,_tmpName,_tmpType,_tmpSource_id)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same read loop for live channels: four required text columns and two nullable URL columns.
   */
  public override suspend fun getAllLiveChannels(): List<CachedLiveChannel> {
    val _sql: String = "SELECT * FROM cached_live_channels"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _result: MutableList<CachedLiveChannel> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedLiveChannel
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpNumber: String
          // number is read back with getText, matching how the adapter bound it, so the string is
          // returned exactly as stored.
          _tmpNumber = _stmt.getText(_columnIndexOfNumber)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpStreamUrl: String?
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStreamUrl = null
          } else {
            _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          }
          _item = CachedLiveChannel(_tmpId,_tmpNumber,_tmpName,_tmpCategoryId,_tmpLogoUrl,_tmpStreamUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same read loop for movies, covering all eleven columns.
   */
  public override suspend fun getAllMovies(): List<CachedMovie> {
    val _sql: String = "SELECT * FROM cached_movies"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStreamId: Int = getColumnIndexOrThrow(_stmt, "stream_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "category_id")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "stream_url")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "source_id")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _result: MutableList<CachedMovie> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedMovie
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStream_id: Int
          // stream_id is read as a Long and narrowed with toInt. Values written by the adapter
          // started as an Int, so they round-trip unchanged.
          _tmpStream_id = _stmt.getLong(_columnIndexOfStreamId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCategory_id: String
          _tmpCategory_id = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpStream_url: String?
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStream_url = null
          } else {
            _tmpStream_url = _stmt.getText(_columnIndexOfStreamUrl)
          }
          val _tmpSource_id: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSource_id = null
          } else {
            _tmpSource_id = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          // Constructor arguments are positional, so their order must match CachedMovie's
          // parameter list rather than the table's column order.
          _item = CachedMovie(_tmpId,_tmpStream_id,_tmpTitle,_tmpPoster,_tmpDescription,_tmpCategory_id,_tmpRating,_tmpStream_url,_tmpSource_id,_tmpSection,_tmpYear)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same read loop for series; series_id and stream_id may both be null here.
   */
  public override suspend fun getAllSeries(): List<CachedSeries> {
    val _sql: String = "SELECT * FROM cached_series"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "series_id")
        val _columnIndexOfStreamId: Int = getColumnIndexOrThrow(_stmt, "stream_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfPoster: Int = getColumnIndexOrThrow(_stmt, "poster")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "category_id")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "stream_url")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "source_id")
        val _columnIndexOfSection: Int = getColumnIndexOrThrow(_stmt, "section")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _result: MutableList<CachedSeries> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedSeries
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSeries_id: String?
          if (_stmt.isNull(_columnIndexOfSeriesId)) {
            _tmpSeries_id = null
          } else {
            _tmpSeries_id = _stmt.getText(_columnIndexOfSeriesId)
          }
          // A NULL stream_id becomes null. Otherwise the Long is narrowed with toInt, as it is for
          // movies.
          val _tmpStream_id: Int?
          if (_stmt.isNull(_columnIndexOfStreamId)) {
            _tmpStream_id = null
          } else {
            _tmpStream_id = _stmt.getLong(_columnIndexOfStreamId).toInt()
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpPoster: String?
          if (_stmt.isNull(_columnIndexOfPoster)) {
            _tmpPoster = null
          } else {
            _tmpPoster = _stmt.getText(_columnIndexOfPoster)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCategory_id: String
          _tmpCategory_id = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpStream_url: String?
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStream_url = null
          } else {
            _tmpStream_url = _stmt.getText(_columnIndexOfStreamUrl)
          }
          val _tmpSource_id: String?
          if (_stmt.isNull(_columnIndexOfSourceId)) {
            _tmpSource_id = null
          } else {
            _tmpSource_id = _stmt.getText(_columnIndexOfSourceId)
          }
          val _tmpSection: String
          _tmpSection = _stmt.getText(_columnIndexOfSection)
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          // Twelve positional arguments. series_id and stream_id sit second and third, so their
          // order must follow CachedSeries's parameter list.
          _item = CachedSeries(_tmpId,_tmpSeries_id,_tmpStream_id,_tmpTitle,_tmpPoster,_tmpDescription,_tmpCategory_id,_tmpRating,_tmpStream_url,_tmpSource_id,_tmpSection,_tmpYear)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) without GROUP BY yields exactly one row, holding 0 for an empty table. The else
   * branch returns 0 if step reports no row at all.
   */
  public override suspend fun getLiveCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM cached_live_channels"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only result column. The Long count is narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same count query against cached_movies.
   */
  public override suspend fun getMoviesCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM cached_movies"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same count query against cached_series.
   */
  public override suspend fun getSeriesCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM cached_series"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is built before the connection is acquired because its placeholder count depends on
   * the list size. For example, three ids produce DELETE FROM cached_categories WHERE id IN
   * (?,?,?).
   */
  public override suspend fun deleteCategoriesByIds(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM cached_categories WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Runs as a write inside a transaction; the statement is prepared from the string built above.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // SQLite parameters start at 1, so the counter starts there and advances once per id. That
      // keeps the number of binds equal to the number of placeholders.
      var _argIndex: Int = 1
      try {
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // DELETE returns no rows, so a single step executes it completely; its boolean result is
        // not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes channels by their category rather than their own id: every channel whose categoryId
   * appears in catIds is removed. For example, ["5","9"] removes all channels of both categories.
   */
  public override suspend fun deleteLiveChannelsByCategoryIds(catIds: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM cached_live_channels WHERE categoryId IN (")
    val _inputSize: Int = catIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Binding follows the same 1-based, one-per-item sequence as deleteCategoriesByIds, sized by
      // catIds.
      var _argIndex: Int = 1
      try {
        for (_item: String in catIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An unconditional DELETE empties cached_categories. Only this table is named in the statement.
   */
  public override suspend fun clearCategories(): Unit {
    val _sql: String = "DELETE FROM cached_categories"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties cached_live_channels with the same single-step delete.
   */
  public override suspend fun clearLiveChannels(): Unit {
    val _sql: String = "DELETE FROM cached_live_channels"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties cached_movies.
   */
  public override suspend fun clearMovies(): Unit {
    val _sql: String = "DELETE FROM cached_movies"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties cached_series.
   */
  public override suspend fun clearSeries(): Unit {
    val _sql: String = "DELETE FROM cached_series"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed, which matches the adapters above: they bind only text, 64-bit
   * integers and NULL.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
