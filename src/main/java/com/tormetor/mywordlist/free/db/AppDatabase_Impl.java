/*
 * Defines the concrete database behind AppDatabase. It tells the Room open helper how to create,
 * drop and check nine tables, builds the invalidation tracker over those same tables, empties them
 * on request and hands out one lazily built instance of each of twelve DAO implementations.
 * createOpenHelper builds a RoomOpenHelper delegate that the SQLite helper calls back: on a fresh
 * file it creates the tables, after a migration it verifies the schema, and on open it stores the
 * handle in mDatabase. Every DAO accessor passes this object to its implementation, so all DAOs
 * share this helper, its transactions and its tracker. When a table is added or renamed, the table
 * lists in the create, drop, validate, tracker and clear code must be changed together.
 */
package com.tormetor.mywordlist.free.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tormetor.mywordlist.free.db.dao.AppDao;
import com.tormetor.mywordlist.free.db.dao.AppDao_Impl;
import com.tormetor.mywordlist.free.db.dao.DictWordDao;
import com.tormetor.mywordlist.free.db.dao.DictWordDao_Impl;
import com.tormetor.mywordlist.free.db.dao.HistoryDao;
import com.tormetor.mywordlist.free.db.dao.HistoryDao_Impl;
import com.tormetor.mywordlist.free.db.dao.InflectionDao;
import com.tormetor.mywordlist.free.db.dao.InflectionDao_Impl;
import com.tormetor.mywordlist.free.db.dao.LanguageDao;
import com.tormetor.mywordlist.free.db.dao.LanguageDao_Impl;
import com.tormetor.mywordlist.free.db.dao.RawDao;
import com.tormetor.mywordlist.free.db.dao.RawDao_Impl;
import com.tormetor.mywordlist.free.db.dao.WordDao;
import com.tormetor.mywordlist.free.db.dao.WordDao_Impl;
import com.tormetor.mywordlist.free.db.dao.WordDictWordDao;
import com.tormetor.mywordlist.free.db.dao.WordDictWordDao_Impl;
import com.tormetor.mywordlist.free.db.dao.WordListDao;
import com.tormetor.mywordlist.free.db.dao.WordListDao_Impl;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao_Impl;
import com.tormetor.mywordlist.free.db.dao.WordListWordDao;
import com.tormetor.mywordlist.free.db.dao.WordListWordDao_Impl;
import com.tormetor.mywordlist.free.db.dao.WordTranslationDao;
import com.tormetor.mywordlist.free.db.dao.WordTranslationDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set at most once, under the lock on this object. Volatile
  // makes that assignment visible to threads that read the field without the lock on the fast path
  // of its accessor.
  private volatile WordDao _wordDao;

  private volatile InflectionDao _inflectionDao;

  private volatile DictWordDao _dictWordDao;

  private volatile WordListDao _wordListDao;

  private volatile WordListWordDao _wordListWordDao;

  private volatile AppDao _appDao;

  private volatile WordDictWordDao _wordDictWordDao;

  private volatile WordListDetailDao _wordListDetailDao;

  private volatile RawDao _rawDao;

  private volatile HistoryDao _historyDao;

  private volatile LanguageDao _languageDao;

  private volatile WordTranslationDao _wordTranslationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 given to the Delegate is the schema version the open helper compares with the file's
    // stored version to choose between creating, migrating or just opening. The first of the two
    // strings passed after the delegate is the same literal that createAllTables writes into
    // room_master_table, so the two must be changed together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // COLLATE NOCASE on name makes comparisons and the name index case-insensitive for ASCII
        // letters, so a lookup for 'apple' matches a stored 'Apple'. totalViews, favorite and
        // statusId are NOT NULL, so inserts must always supply them; the date and flash-card
        // columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL COLLATE NOCASE, `notes` TEXT, `createDate` INTEGER, `updateDate` INTEGER, `lastViewDate` INTEGER, `masteredDate` INTEGER, `totalViewsToMastered` INTEGER, `totalViews` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `statusId` INTEGER NOT NULL, `flashCardRating` INTEGER, `flashCardFactor` INTEGER)");
        // Unlike the tables, the indexes are created without IF NOT EXISTS, so this sequence
        // relies on running once per file, on a database where they do not exist yet.
        _db.execSQL("CREATE  INDEX `index_words_name` ON `words` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dict_words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT COLLATE NOCASE, `freq` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_dict_words_name` ON `dict_words` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `word_lists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT COLLATE NOCASE, `wordListTypeId` INTEGER NOT NULL, `createDate` INTEGER, `updateDate` INTEGER)");
        _db.execSQL("CREATE  INDEX `index_word_lists_id` ON `word_lists` (`id`)");
        _db.execSQL("CREATE  INDEX `index_word_lists_name` ON `word_lists` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `word_lists_words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wordListId` INTEGER NOT NULL, `word` TEXT COLLATE NOCASE, `wordId` INTEGER)");
        // The three unique indexes take their case rule from the NOCASE word column. With
        // (wordListId, word), inserting (3,'Cat') and then (3,'cat') into the same list fails.
        // SQLite treats NULLs as distinct in unique indexes, so one list may hold several rows
        // with a null wordId as long as their words differ.
        _db.execSQL("CREATE UNIQUE INDEX `index_word_lists_words_wordListId_word` ON `word_lists_words` (`wordListId`, `word`)");
        _db.execSQL("CREATE UNIQUE INDEX `index_word_lists_words_wordListId_word_wordId` ON `word_lists_words` (`wordListId`, `word`, `wordId`)");
        _db.execSQL("CREATE UNIQUE INDEX `index_word_lists_words_wordListId_wordId` ON `word_lists_words` (`wordListId`, `wordId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `inflections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `form` TEXT COLLATE NOCASE, `word` TEXT COLLATE NOCASE)");
        _db.execSQL("CREATE  INDEX `index_inflections_form` ON `inflections` (`form`)");
        _db.execSQL("CREATE  INDEX `index_inflections_word` ON `inflections` (`word`)");
        // The timestamp column here is named create_date, unlike createDate in the other tables.
        // Queries against history must use this spelling.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `word` TEXT COLLATE NOCASE, `create_date` INTEGER)");
        _db.execSQL("CREATE  INDEX `index_history_id` ON `history` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `languages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT COLLATE NOCASE, `code` TEXT COLLATE NOCASE)");
        _db.execSQL("CREATE  INDEX `index_languages_id` ON `languages` (`id`)");
        // Every column except id is NOT NULL, so a translation row needs a name, a languageCode
        // and a translation blob. The index covers name only, so lookups by languageCode alone
        // scan the table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `word_translations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL COLLATE NOCASE, `languageCode` TEXT NOT NULL, `translation` BLOB NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_word_translations_name` ON `word_translations` (`name`)");
        // temp_dict_words uses COLLATE BINARY where dict_words uses NOCASE. Its unique name index
        // therefore lets 'Apple' and 'apple' coexist and rejects only exact duplicates.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_dict_words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT COLLATE BINARY, `freq` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_temp_dict_words_name` ON `temp_dict_words` (`name`)");
        // room_master_table is kept outside the nine entity tables: dropAllTables, clearAllTables
        // and the invalidation tracker never touch it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, so running this again overwrites the
        // stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"aa405a5411b3f363e77e54ae015b0dd8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `words`");
        _db.execSQL("DROP TABLE IF EXISTS `dict_words`");
        _db.execSQL("DROP TABLE IF EXISTS `word_lists`");
        _db.execSQL("DROP TABLE IF EXISTS `word_lists_words`");
        _db.execSQL("DROP TABLE IF EXISTS `inflections`");
        _db.execSQL("DROP TABLE IF EXISTS `history`");
        _db.execSQL("DROP TABLE IF EXISTS `languages`");
        _db.execSQL("DROP TABLE IF EXISTS `word_translations`");
        _db.execSQL("DROP TABLE IF EXISTS `temp_dict_words`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is initialised and before callbacks run. Code
        // they trigger through this database then finds an open connection in mDatabase rather
        // than null.
        mDatabase = _db;
        // Sets up change tracking for the tables listed in createInvalidationTracker on this
        // connection, so observers are notified of writes made through it.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map's initial capacity equals the column count, 13 for words. In each Column, the
        // boolean is the not-null flag and the final int is the primary-key position: 1 for id, 0
        // for every other column.
        final HashMap<String, TableInfo.Column> _columnsWords = new HashMap<String, TableInfo.Column>(13);
        _columnsWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWords.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsWords.put("notes", new TableInfo.Column("notes", "TEXT", false, 0));
        _columnsWords.put("createDate", new TableInfo.Column("createDate", "INTEGER", false, 0));
        _columnsWords.put("updateDate", new TableInfo.Column("updateDate", "INTEGER", false, 0));
        _columnsWords.put("lastViewDate", new TableInfo.Column("lastViewDate", "INTEGER", false, 0));
        _columnsWords.put("masteredDate", new TableInfo.Column("masteredDate", "INTEGER", false, 0));
        _columnsWords.put("totalViewsToMastered", new TableInfo.Column("totalViewsToMastered", "INTEGER", false, 0));
        _columnsWords.put("totalViews", new TableInfo.Column("totalViews", "INTEGER", true, 0));
        _columnsWords.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
        _columnsWords.put("statusId", new TableInfo.Column("statusId", "INTEGER", true, 0));
        _columnsWords.put("flashCardRating", new TableInfo.Column("flashCardRating", "INTEGER", false, 0));
        _columnsWords.put("flashCardFactor", new TableInfo.Column("flashCardFactor", "INTEGER", false, 0));
        // No table declares foreign keys, so each expected foreign-key set is empty, and a
        // migrated table that gained one would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWords = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, unique flag and column list. The name must match exactly
        // the one createAllTables uses, so renaming an index there without changing it here breaks
        // validation after a migration.
        _indicesWords.add(new TableInfo.Index("index_words_name", false, Arrays.asList("name")));
        final TableInfo _infoWords = new TableInfo("words", _columnsWords, _foreignKeysWords, _indicesWords);
        final TableInfo _existingWords = TableInfo.read(_db, "words");
        // If a migration, for example, left totalViews nullable, the existing table reports
        // notNull false for it, equals returns false and opening fails here.
        if (! _infoWords.equals(_existingWords)) {
          throw new IllegalStateException("Migration didn't properly handle words(com.tormetor.mywordlist.free.db.entity.WordEntity).\n"
                  + " Expected:\n" + _infoWords + "\n"
                  + " Found:\n" + _existingWords);
        }
        final HashMap<String, TableInfo.Column> _columnsDictWords = new HashMap<String, TableInfo.Column>(3);
        _columnsDictWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // name is nullable in dict_words but NOT NULL in words, so the expected not-null flag
        // differs between the two tables even though both are TEXT.
        _columnsDictWords.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDictWords.put("freq", new TableInfo.Column("freq", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDictWords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDictWords = new HashSet<TableInfo.Index>(1);
        _indicesDictWords.add(new TableInfo.Index("index_dict_words_name", false, Arrays.asList("name")));
        final TableInfo _infoDictWords = new TableInfo("dict_words", _columnsDictWords, _foreignKeysDictWords, _indicesDictWords);
        final TableInfo _existingDictWords = TableInfo.read(_db, "dict_words");
        if (! _infoDictWords.equals(_existingDictWords)) {
          throw new IllegalStateException("Migration didn't properly handle dict_words(com.tormetor.mywordlist.free.db.entity.DictWordEntity).\n"
                  + " Expected:\n" + _infoDictWords + "\n"
                  + " Found:\n" + _existingDictWords);
        }
        final HashMap<String, TableInfo.Column> _columnsWordLists = new HashMap<String, TableInfo.Column>(5);
        _columnsWordLists.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWordLists.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsWordLists.put("wordListTypeId", new TableInfo.Column("wordListTypeId", "INTEGER", true, 0));
        _columnsWordLists.put("createDate", new TableInfo.Column("createDate", "INTEGER", false, 0));
        _columnsWordLists.put("updateDate", new TableInfo.Column("updateDate", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordLists = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWordLists = new HashSet<TableInfo.Index>(2);
        // word_lists also has an explicit index on its primary key id, so a migration must
        // recreate index_word_lists_id as well.
        _indicesWordLists.add(new TableInfo.Index("index_word_lists_id", false, Arrays.asList("id")));
        _indicesWordLists.add(new TableInfo.Index("index_word_lists_name", false, Arrays.asList("name")));
        final TableInfo _infoWordLists = new TableInfo("word_lists", _columnsWordLists, _foreignKeysWordLists, _indicesWordLists);
        final TableInfo _existingWordLists = TableInfo.read(_db, "word_lists");
        if (! _infoWordLists.equals(_existingWordLists)) {
          throw new IllegalStateException("Migration didn't properly handle word_lists(com.tormetor.mywordlist.free.db.entity.WordListEntity).\n"
                  + " Expected:\n" + _infoWordLists + "\n"
                  + " Found:\n" + _existingWordLists);
        }
        final HashMap<String, TableInfo.Column> _columnsWordListsWords = new HashMap<String, TableInfo.Column>(4);
        _columnsWordListsWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWordListsWords.put("wordListId", new TableInfo.Column("wordListId", "INTEGER", true, 0));
        _columnsWordListsWords.put("word", new TableInfo.Column("word", "TEXT", false, 0));
        _columnsWordListsWords.put("wordId", new TableInfo.Column("wordId", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordListsWords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWordListsWords = new HashSet<TableInfo.Index>(3);
        // All three indexes are expected with unique set to true, matching the UNIQUE INDEX
        // statements. A migration that creates any of them as a plain index fails here.
        _indicesWordListsWords.add(new TableInfo.Index("index_word_lists_words_wordListId_word", true, Arrays.asList("wordListId","word")));
        _indicesWordListsWords.add(new TableInfo.Index("index_word_lists_words_wordListId_word_wordId", true, Arrays.asList("wordListId","word","wordId")));
        _indicesWordListsWords.add(new TableInfo.Index("index_word_lists_words_wordListId_wordId", true, Arrays.asList("wordListId","wordId")));
        final TableInfo _infoWordListsWords = new TableInfo("word_lists_words", _columnsWordListsWords, _foreignKeysWordListsWords, _indicesWordListsWords);
        final TableInfo _existingWordListsWords = TableInfo.read(_db, "word_lists_words");
        if (! _infoWordListsWords.equals(_existingWordListsWords)) {
          throw new IllegalStateException("Migration didn't properly handle word_lists_words(com.tormetor.mywordlist.free.db.entity.WordListWordEntity).\n"
                  + " Expected:\n" + _infoWordListsWords + "\n"
                  + " Found:\n" + _existingWordListsWords);
        }
        final HashMap<String, TableInfo.Column> _columnsInflections = new HashMap<String, TableInfo.Column>(3);
        _columnsInflections.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsInflections.put("form", new TableInfo.Column("form", "TEXT", false, 0));
        _columnsInflections.put("word", new TableInfo.Column("word", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInflections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInflections = new HashSet<TableInfo.Index>(2);
        _indicesInflections.add(new TableInfo.Index("index_inflections_form", false, Arrays.asList("form")));
        _indicesInflections.add(new TableInfo.Index("index_inflections_word", false, Arrays.asList("word")));
        final TableInfo _infoInflections = new TableInfo("inflections", _columnsInflections, _foreignKeysInflections, _indicesInflections);
        final TableInfo _existingInflections = TableInfo.read(_db, "inflections");
        if (! _infoInflections.equals(_existingInflections)) {
          throw new IllegalStateException("Migration didn't properly handle inflections(com.tormetor.mywordlist.free.db.entity.InflectionEntity).\n"
                  + " Expected:\n" + _infoInflections + "\n"
                  + " Found:\n" + _existingInflections);
        }
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(3);
        _columnsHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsHistory.put("word", new TableInfo.Column("word", "TEXT", false, 0));
        // The expected column name create_date must match the underscore spelling used in
        // createAllTables.
        _columnsHistory.put("create_date", new TableInfo.Column("create_date", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(1);
        _indicesHistory.add(new TableInfo.Index("index_history_id", false, Arrays.asList("id")));
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "history");
        if (! _infoHistory.equals(_existingHistory)) {
          throw new IllegalStateException("Migration didn't properly handle history(com.tormetor.mywordlist.free.db.entity.HistoryEntity).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsLanguages = new HashMap<String, TableInfo.Column>(3);
        _columnsLanguages.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLanguages.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsLanguages.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLanguages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLanguages = new HashSet<TableInfo.Index>(1);
        _indicesLanguages.add(new TableInfo.Index("index_languages_id", false, Arrays.asList("id")));
        final TableInfo _infoLanguages = new TableInfo("languages", _columnsLanguages, _foreignKeysLanguages, _indicesLanguages);
        final TableInfo _existingLanguages = TableInfo.read(_db, "languages");
        if (! _infoLanguages.equals(_existingLanguages)) {
          throw new IllegalStateException("Migration didn't properly handle languages(com.tormetor.mywordlist.free.db.entity.LanguageEntity).\n"
                  + " Expected:\n" + _infoLanguages + "\n"
                  + " Found:\n" + _existingLanguages);
        }
        final HashMap<String, TableInfo.Column> _columnsWordTranslations = new HashMap<String, TableInfo.Column>(4);
        _columnsWordTranslations.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWordTranslations.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsWordTranslations.put("languageCode", new TableInfo.Column("languageCode", "TEXT", true, 0));
        // BLOB with not-null true matches the translation column's declaration. Storing the data
        // as TEXT in a migration would fail the type comparison.
        _columnsWordTranslations.put("translation", new TableInfo.Column("translation", "BLOB", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWordTranslations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWordTranslations = new HashSet<TableInfo.Index>(1);
        _indicesWordTranslations.add(new TableInfo.Index("index_word_translations_name", false, Arrays.asList("name")));
        final TableInfo _infoWordTranslations = new TableInfo("word_translations", _columnsWordTranslations, _foreignKeysWordTranslations, _indicesWordTranslations);
        final TableInfo _existingWordTranslations = TableInfo.read(_db, "word_translations");
        if (! _infoWordTranslations.equals(_existingWordTranslations)) {
          throw new IllegalStateException("Migration didn't properly handle word_translations(com.tormetor.mywordlist.free.db.entity.WordTranslationEntity).\n"
                  + " Expected:\n" + _infoWordTranslations + "\n"
                  + " Found:\n" + _existingWordTranslations);
        }
        final HashMap<String, TableInfo.Column> _columnsTempDictWords = new HashMap<String, TableInfo.Column>(3);
        _columnsTempDictWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTempDictWords.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTempDictWords.put("freq", new TableInfo.Column("freq", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTempDictWords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTempDictWords = new HashSet<TableInfo.Index>(1);
        // Unique is true here, unlike dict_words' name index, which is what lets the temporary
        // table reject exact duplicate names.
        _indicesTempDictWords.add(new TableInfo.Index("index_temp_dict_words_name", true, Arrays.asList("name")));
        final TableInfo _infoTempDictWords = new TableInfo("temp_dict_words", _columnsTempDictWords, _foreignKeysTempDictWords, _indicesTempDictWords);
        final TableInfo _existingTempDictWords = TableInfo.read(_db, "temp_dict_words");
        if (! _infoTempDictWords.equals(_existingTempDictWords)) {
          throw new IllegalStateException("Migration didn't properly handle temp_dict_words(com.tormetor.mywordlist.free.db.entity.TempDictWordEntity).\n"
                  + " Expected:\n" + _infoTempDictWords + "\n"
                  + " Found:\n" + _existingTempDictWords);
        }
      }
    }, "aa405a5411b3f363e77e54ae015b0dd8", "1d58e7b93f008281386dc9d37126196a");
    // The helper configuration carries the context, the database name from the Room configuration
    // and the callback built above. With a null name the SQLite layer opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the Room configuration decides the concrete helper, so this class is
    // not tied to a particular SQLite implementation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to a table left out of this list would not notify observers. It must name the same
    // nine tables that createAllTables builds.
    return new InvalidationTracker(this, "words","dict_words","word_lists","word_lists_words","inflections","history","languages","word_translations","temp_dict_words");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block while they
    // run.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the base class so the tracker and other users of this
      // database see it. If any DELETE throws, setTransactionSuccessful is skipped and
      // endTransaction rolls back every table.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `words`");
      _db.execSQL("DELETE FROM `dict_words`");
      _db.execSQL("DELETE FROM `word_lists`");
      _db.execSQL("DELETE FROM `word_lists_words`");
      _db.execSQL("DELETE FROM `inflections`");
      _db.execSQL("DELETE FROM `history`");
      _db.execSQL("DELETE FROM `languages`");
      _db.execSQL("DELETE FROM `word_translations`");
      _db.execSQL("DELETE FROM `temp_dict_words`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint copies committed pages into the main
      // file. The cursor it returns is closed straight away because only the side effect is
      // wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when the caller still holds an outer
      // transaction the file is left unshrunk instead of failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public WordDao wordDao() {
    if (_wordDao != null) {
      return _wordDao;
    } else {
      synchronized(this) {
        if(_wordDao == null) {
          _wordDao = new WordDao_Impl(this);
        }
        return _wordDao;
      }
    }
  }

  @Override
  public InflectionDao inflectionDao() {
    if (_inflectionDao != null) {
      return _inflectionDao;
    } else {
      synchronized(this) {
        if(_inflectionDao == null) {
          _inflectionDao = new InflectionDao_Impl(this);
        }
        return _inflectionDao;
      }
    }
  }

  // The instance is built with this database, so its queries share the open helper, transactions
  // and tracker.
  @Override
  public DictWordDao dictWordDao() {
    if (_dictWordDao != null) {
      return _dictWordDao;
    } else {
      synchronized(this) {
        if(_dictWordDao == null) {
          _dictWordDao = new DictWordDao_Impl(this);
        }
        return _dictWordDao;
      }
    }
  }

  @Override
  public WordListDao wordListDao() {
    if (_wordListDao != null) {
      return _wordListDao;
    } else {
      synchronized(this) {
        if(_wordListDao == null) {
          _wordListDao = new WordListDao_Impl(this);
        }
        return _wordListDao;
      }
    }
  }

  @Override
  public WordListWordDao wordListWordDao() {
    if (_wordListWordDao != null) {
      return _wordListWordDao;
    } else {
      synchronized(this) {
        if(_wordListWordDao == null) {
          _wordListWordDao = new WordListWordDao_Impl(this);
        }
        return _wordListWordDao;
      }
    }
  }

  @Override
  public AppDao appDao() {
    if (_appDao != null) {
      return _appDao;
    } else {
      synchronized(this) {
        if(_appDao == null) {
          _appDao = new AppDao_Impl(this);
        }
        return _appDao;
      }
    }
  }

  @Override
  public WordDictWordDao wordDictWordDao() {
    if (_wordDictWordDao != null) {
      return _wordDictWordDao;
    } else {
      synchronized(this) {
        if(_wordDictWordDao == null) {
          _wordDictWordDao = new WordDictWordDao_Impl(this);
        }
        return _wordDictWordDao;
      }
    }
  }

  @Override
  public WordListDetailDao wordListDetailDao() {
    if (_wordListDetailDao != null) {
      return _wordListDetailDao;
    } else {
      synchronized(this) {
        if(_wordListDetailDao == null) {
          _wordListDetailDao = new WordListDetailDao_Impl(this);
        }
        return _wordListDetailDao;
      }
    }
  }

  // As with the other accessors, every caller after the first gets the same RawDao_Impl instance
  // for the lifetime of this database object.
  @Override
  public RawDao rawDao() {
    if (_rawDao != null) {
      return _rawDao;
    } else {
      synchronized(this) {
        if(_rawDao == null) {
          _rawDao = new RawDao_Impl(this);
        }
        return _rawDao;
      }
    }
  }

  @Override
  public HistoryDao historyDao() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }

  @Override
  public LanguageDao languageDao() {
    if (_languageDao != null) {
      return _languageDao;
    } else {
      synchronized(this) {
        if(_languageDao == null) {
          _languageDao = new LanguageDao_Impl(this);
        }
        return _languageDao;
      }
    }
  }

  // Last of the twelve cached accessors. A new DAO added to AppDatabase needs its own volatile
  // field and an accessor like this one.
  @Override
  public WordTranslationDao wordTranslationDao() {
    if (_wordTranslationDao != null) {
      return _wordTranslationDao;
    } else {
      synchronized(this) {
        if(_wordTranslationDao == null) {
          _wordTranslationDao = new WordTranslationDao_Impl(this);
        }
        return _wordTranslationDao;
      }
    }
  }
}
