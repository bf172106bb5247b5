/*
 * Implements the abstract database: it creates the six tables on a new file, checks that each
 * existing table has exactly the expected columns, and tells Room which tables to watch and clear.
 * When the file is opened, Room works through the delegate from createOpenDelegate.
 * createAllTables builds the tables and stamps room_master_table, and under the destructive
 * fallback dropAllTables followed by createAllTables rebuilds everything. onValidateSchema
 * compares the expected and found table shapes, and onOpen starts change tracking. The three DAOs
 * are built lazily against this instance and returned by the accessor overrides, so callers share
 * one DAO of each kind.
 */
package com.example.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is created on the first accessor call and then reused; Kotlin's default lazy is
   * synchronized, so threads racing on that first call still end up with one shared instance.
   */
  private val _continueWatchingDao: Lazy<ContinueWatchingDao> = lazy {
    ContinueWatchingDao_Impl(this)
  }

  private val _favoriteDao: Lazy<FavoriteDao> = lazy {
    FavoriteDao_Impl(this)
  }

  private val _contentCacheDao: Lazy<ContentCacheDao> = lazy {
    ContentCacheDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7,
        "0b566ef23f632e916601163be7faf313", "d586b4e143287069ed27bd28b7df08c8") {
      // Runs on a file with no tables, and IF NOT EXISTS makes a repeated run harmless; the column
      // names, types and NOT NULL flags here must stay in step with onValidateSchema, or
      // validation fails.
      public override fun createAllTables(connection: SQLiteConnection) {
        // One row per id; progressMs and durationMs are required integers, while the poster,
        // series, season, episode and m3uTitle columns may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `continue_watching` (`id` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `title` TEXT NOT NULL, `posterUrl` TEXT, `progressMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `lastWatchedTime` INTEGER NOT NULL, `type` TEXT NOT NULL, `seriesTitle` TEXT, `seasonNumber` INTEGER, `episodeNumber` INTEGER, `m3uTitle` TEXT, PRIMARY KEY(`id`))")
        // Keyed by title alone, so two favorites with the same title but a different type cannot
        // both be stored.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`title` TEXT NOT NULL, `type` TEXT NOT NULL, `imageUrl` TEXT, `rating` TEXT, `year` TEXT, `description` TEXT, `streamUrl` TEXT, PRIMARY KEY(`title`))")
        // source_id is the only nullable column; name and type are required alongside the id key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_categories` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `source_id` TEXT, PRIMARY KEY(`id`))")
        // Unlike the movie and series tables, this one uses camelCase column names such as
        // categoryId and streamUrl.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_live_channels` (`id` TEXT NOT NULL, `number` TEXT NOT NULL, `name` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `logoUrl` TEXT, `streamUrl` TEXT, PRIMARY KEY(`id`))")
        // stream_id is required here but nullable in cached_series, and year is INTEGER in both
        // cached tables while favorites keeps year as TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_movies` (`id` TEXT NOT NULL, `stream_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `poster` TEXT, `description` TEXT, `category_id` TEXT NOT NULL, `rating` TEXT, `stream_url` TEXT, `source_id` TEXT, `section` TEXT NOT NULL, `year` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cached_series` (`id` TEXT NOT NULL, `series_id` TEXT, `stream_id` INTEGER, `title` TEXT NOT NULL, `poster` TEXT, `description` TEXT, `category_id` TEXT NOT NULL, `rating` TEXT, `stream_url` TEXT, `source_id` TEXT, `section` TEXT NOT NULL, `year` INTEGER, PRIMARY KEY(`id`))")
        // Records the schema's identity hash in a single row with a fixed id, which Room reads
        // back on later opens to check that the file matches this schema; INSERT OR REPLACE keeps
        // it to that one row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0b566ef23f632e916601163be7faf313')")
      }

      // Drops only the six entity tables and leaves room_master_table, whose row createAllTables
      // then overwrites; a table created there but not dropped here would survive a rebuild with
      // its old shape, because its CREATE uses IF NOT EXISTS.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `continue_watching`")
        connection.execSQL("DROP TABLE IF EXISTS `favorites`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_categories`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_live_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_movies`")
        connection.execSQL("DROP TABLE IF EXISTS `cached_series`")
      }

      // Nothing is seeded, so a new database starts with all six tables empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Registers the invalidation tracker on this connection so that observers of the six tables
      // learn about writes.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Clears any FTS content-sync triggers before migrating; none of the six tables here is
      // created as an FTS table.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the six tables in a fixed order: continue_watching, favorites, cached_categories,
      // cached_live_channels, cached_movies, cached_series. For each it builds the expected
      // TableInfo, reads the live one and returns false with an expected-versus-found message at
      // the first difference, so later tables go unchecked. It returns true only if all six match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsContinueWatching: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, type affinity, not-null flag, primary key position, default
        // value and origin; id is the only key column, so it alone gets position 1 and every other
        // column here gets 0.
        _columnsContinueWatching.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // false here mirrors posterUrl having no NOT NULL in the CREATE statement; changing only
        // one side makes equality fail.
        _columnsContinueWatching.put("posterUrl", TableInfo.Column("posterUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("progressMs", TableInfo.Column("progressMs", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("lastWatchedTime", TableInfo.Column("lastWatchedTime",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("seriesTitle", TableInfo.Column("seriesTitle", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("seasonNumber", TableInfo.Column("seasonNumber", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("episodeNumber", TableInfo.Column("episodeNumber", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContinueWatching.put("m3uTitle", TableInfo.Column("m3uTitle", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys or indices are expected, matching the CREATE statement, which declares
        // neither.
        val _foreignKeysContinueWatching: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContinueWatching: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoContinueWatching: TableInfo = TableInfo("continue_watching",
            _columnsContinueWatching, _foreignKeysContinueWatching, _indicesContinueWatching)
        // TableInfo.read builds the same kind of description from the table as it currently exists
        // in the file.
        val _existingContinueWatching: TableInfo = TableInfo.read(connection, "continue_watching")
        // Any difference in a column's name, type, nullability or key position makes the two
        // TableInfo values unequal.
        if (!_infoContinueWatching.equals(_existingContinueWatching)) {
          // trimMargin strips everything up to each leading | so the message reads as the table
          // and entity class, then Expected: with the built schema and Found: with the live one.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |continue_watching(com.example.data.database.ContinueWatching).
              | Expected:
              |""".trimMargin() + _infoContinueWatching + """
              |
              | Found:
              |""".trimMargin() + _existingContinueWatching)
        }
        // title is the only key column of favorites and, with type, its only non-null column, so
        // every other column here is checked with the not-null flag false.
        val _columnsFavorites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavorites.put("title", TableInfo.Column("title", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("year", TableInfo.Column("year", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFavorites.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFavorites: TableInfo = TableInfo("favorites", _columnsFavorites,
            _foreignKeysFavorites, _indicesFavorites)
        val _existingFavorites: TableInfo = TableInfo.read(connection, "favorites")
        if (!_infoFavorites.equals(_existingFavorites)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |favorites(com.example.data.database.Favorite).
              | Expected:
              |""".trimMargin() + _infoFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingFavorites)
        }
        // cached_categories has three required columns and one nullable source_id.
        val _columnsCachedCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedCategories.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedCategories.put("source_id", TableInfo.Column("source_id", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedCategories: TableInfo = TableInfo("cached_categories",
            _columnsCachedCategories, _foreignKeysCachedCategories, _indicesCachedCategories)
        val _existingCachedCategories: TableInfo = TableInfo.read(connection, "cached_categories")
        if (!_infoCachedCategories.equals(_existingCachedCategories)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_categories(com.example.data.database.CachedCategory).
              | Expected:
              |""".trimMargin() + _infoCachedCategories + """
              |
              | Found:
              |""".trimMargin() + _existingCachedCategories)
        }
        // Column names are checked in camelCase here, exactly as created, so renaming one side
        // only fails validation.
        val _columnsCachedLiveChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedLiveChannels.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedLiveChannels.put("number", TableInfo.Column("number", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedLiveChannels.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedLiveChannels.put("categoryId", TableInfo.Column("categoryId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedLiveChannels.put("logoUrl", TableInfo.Column("logoUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedLiveChannels.put("streamUrl", TableInfo.Column("streamUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedLiveChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedLiveChannels: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedLiveChannels: TableInfo = TableInfo("cached_live_channels",
            _columnsCachedLiveChannels, _foreignKeysCachedLiveChannels, _indicesCachedLiveChannels)
        val _existingCachedLiveChannels: TableInfo = TableInfo.read(connection, "cached_live_channels")
        if (!_infoCachedLiveChannels.equals(_existingCachedLiveChannels)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_live_channels(com.example.data.database.CachedLiveChannel).
              | Expected:
              |""".trimMargin() + _infoCachedLiveChannels + """
              |
              | Found:
              |""".trimMargin() + _existingCachedLiveChannels)
        }
        // Movies are checked with snake_case columns, a required stream_id and a nullable INTEGER
        // year.
        val _columnsCachedMovies: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedMovies.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("stream_id", TableInfo.Column("stream_id", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("description", TableInfo.Column("description", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("category_id", TableInfo.Column("category_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("stream_url", TableInfo.Column("stream_url", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("source_id", TableInfo.Column("source_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // section is required in both cached content tables, so a cached movie or series row
        // always carries one.
        _columnsCachedMovies.put("section", TableInfo.Column("section", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedMovies.put("year", TableInfo.Column("year", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedMovies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedMovies: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedMovies: TableInfo = TableInfo("cached_movies", _columnsCachedMovies,
            _foreignKeysCachedMovies, _indicesCachedMovies)
        val _existingCachedMovies: TableInfo = TableInfo.read(connection, "cached_movies")
        if (!_infoCachedMovies.equals(_existingCachedMovies)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_movies(com.example.data.database.CachedMovie).
              | Expected:
              |""".trimMargin() + _infoCachedMovies + """
              |
              | Found:
              |""".trimMargin() + _existingCachedMovies)
        }
        // Series differ from movies only in the extra nullable series_id and in stream_id being
        // nullable.
        val _columnsCachedSeries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCachedSeries.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("series_id", TableInfo.Column("series_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("stream_id", TableInfo.Column("stream_id", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("poster", TableInfo.Column("poster", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("description", TableInfo.Column("description", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("category_id", TableInfo.Column("category_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("rating", TableInfo.Column("rating", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("stream_url", TableInfo.Column("stream_url", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("source_id", TableInfo.Column("source_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("section", TableInfo.Column("section", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCachedSeries.put("year", TableInfo.Column("year", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCachedSeries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCachedSeries: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCachedSeries: TableInfo = TableInfo("cached_series", _columnsCachedSeries,
            _foreignKeysCachedSeries, _indicesCachedSeries)
        val _existingCachedSeries: TableInfo = TableInfo.read(connection, "cached_series")
        if (!_infoCachedSeries.equals(_existingCachedSeries)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |cached_series(com.example.data.database.CachedSeries).
              | Expected:
              |""".trimMargin() + _infoCachedSeries + """
              |
              | Found:
              |""".trimMargin() + _existingCachedSeries)
        }
        // Reached only when all six tables matched their expected shape.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow tables and no views are mapped, so the tracker watches the six tables by the exact
   * names used in CREATE TABLE.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "continue_watching",
        "favorites", "cached_categories", "cached_live_channels", "cached_movies", "cached_series")
  }

  /**
   * Deletes all rows from the six tables while keeping the tables; false tells performClear that
   * no table uses foreign keys, which holds since none declares one.
   */
  public override fun clearAllTables() {
    super.performClear(false, "continue_watching", "favorites", "cached_categories",
        "cached_live_channels", "cached_movies", "cached_series")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so Room
   * can match them with the converters it was given.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ContinueWatchingDao::class, ContinueWatchingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContentCacheDao::class, ContentCacheDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set: this database declares no auto-migration specs.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are produced, and AppDatabase adds no manual ones, so a version change
   * falls back to dropping and recreating the tables.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns its lazy DAO, building it on first use.
   */
  public override fun continueWatchingDao(): ContinueWatchingDao = _continueWatchingDao.value

  public override fun favoriteDao(): FavoriteDao = _favoriteDao.value

  public override fun contentCacheDao(): ContentCacheDao = _contentCacheDao.value
}
