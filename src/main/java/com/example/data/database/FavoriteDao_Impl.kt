/*
 * Room's SQLite implementation of FavoriteDao over the favorites table. Writes go through
 * performSuspending in a write transaction, the existence check runs read-only, and
 * getAllFavoritesFlow is a Room flow that reruns its query whenever the favorites table changes.
 * Each query prepares its own statement and closes it in finally, so a failed step still releases
 * it. Rows map to Favorite by column name; title and type are required and the other five columns
 * are nullable.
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
public class FavoriteDao_Impl(
  __db: RoomDatabase,
) : FavoriteDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * Binding order must follow the column list of the INSERT: title is 1, type is 2, then imageUrl
   * through streamUrl are 3 to 7; a null field is stored as SQL NULL rather than as text.
   */
  private val __insertAdapterOfFavorite: EntityInsertAdapter<Favorite> =
      object : EntityInsertAdapter<Favorite>() {
        // OR REPLACE deletes any row whose primary key or unique column clashes and writes the new
        // one, so saving an existing favorite again overwrites it instead of failing.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `favorites` (`title`,`type`,`imageUrl`,`rating`,`year`,`description`,`streamUrl`) VALUES (?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: Favorite) {
          statement.bindText(1, entity.title)
          statement.bindText(2, entity.type)
          val _tmpImageUrl: String? = entity.imageUrl
          if (_tmpImageUrl == null) {
            statement.bindNull(3)
          } else {
            statement.bindText(3, _tmpImageUrl)
          }
          val _tmpRating: String? = entity.rating
          if (_tmpRating == null) {
            statement.bindNull(4)
          } else {
            statement.bindText(4, _tmpRating)
          }
          val _tmpYear: String? = entity.year
          if (_tmpYear == null) {
            statement.bindNull(5)
          } else {
            statement.bindText(5, _tmpYear)
          }
          val _tmpDescription: String? = entity.description
          if (_tmpDescription == null) {
            statement.bindNull(6)
          } else {
            statement.bindText(6, _tmpDescription)
          }
          val _tmpStreamUrl: String? = entity.streamUrl
          if (_tmpStreamUrl == null) {
            statement.bindNull(7)
          } else {
            statement.bindText(7, _tmpStreamUrl)
          }
        }
      }

  public override suspend fun insertFavorite(item: Favorite): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavorite.insert(_connection, item)
  }

  /**
   * EXISTS always yields one row holding 0 or 1, so the no-row branch just returns false; a title
   * absent from the table gives 0 and thus false.
   */
  public override suspend fun isFavorite(title: String): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM favorites WHERE title = ? LIMIT 1)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, title)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllFavoritesFlow(): Flow<List<Favorite>> {
    val _sql: String = "SELECT * FROM favorites"
    // The false argument runs the query block without a transaction; the table list tells Room
    // which invalidations make it emit a fresh list.
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved by name once per run; a missing column throws before any row is
        // read.
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "streamUrl")
        val _result: MutableList<Favorite> = mutableListOf()
        while (_stmt.step()) {
          val _item: Favorite
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          // Each nullable column is tested with isNull before getText, giving Kotlin null for SQL
          // NULL.
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpRating: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmpRating = null
          } else {
            _tmpRating = _stmt.getText(_columnIndexOfRating)
          }
          val _tmpYear: String?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getText(_columnIndexOfYear)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpStreamUrl: String?
          if (_stmt.isNull(_columnIndexOfStreamUrl)) {
            _tmpStreamUrl = null
          } else {
            _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          }
          // Arguments go in Favorite's constructor order, the same seven columns the insert
          // writes.
          _item = Favorite(_tmpTitle,_tmpType,_tmpImageUrl,_tmpRating,_tmpYear,_tmpDescription,_tmpStreamUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A title with no row deletes nothing and raises no error; step runs the statement once.
   */
  public override suspend fun deleteFavorite(title: String) {
    val _sql: String = "DELETE FROM favorites WHERE title = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, title)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row, which also makes any getAllFavoritesFlow collector receive an empty list.
   */
  public override suspend fun clearAll() {
    val _sql: String = "DELETE FROM favorites"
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
   * Favorite needs no type converters, so the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
