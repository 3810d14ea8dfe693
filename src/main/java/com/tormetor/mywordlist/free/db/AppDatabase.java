/*
 * Builds the app's single Room database on an encrypted SafeRoom (SQLCipher) open helper,
 * registering eight entity tables at schema version 6 and exposing one DAO accessor per data area.
 * Callers go through getDatabase, which creates the instance on first use and returns the same
 * object afterwards. Room generates the DAO implementations behind the abstract accessors.
 * Upgrades from versions 2 to 5 come from chained Migration objects that Room runs in order, so a
 * database stored at version 3 passes through 3→4, 4→5 and 5→6 before it opens.
 */
package com.tormetor.mywordlist.free.db;

import android.content.Context;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.commonsware.cwac.saferoom.SafeHelperFactory;
import com.tormetor.mywordlist.free.db.dao.AppDao;
import com.tormetor.mywordlist.free.db.dao.DictWordDao;
import com.tormetor.mywordlist.free.db.dao.HistoryDao;
import com.tormetor.mywordlist.free.db.dao.InflectionDao;
import com.tormetor.mywordlist.free.db.dao.LanguageDao;
import com.tormetor.mywordlist.free.db.dao.RawDao;
import com.tormetor.mywordlist.free.db.dao.WordDao;
import com.tormetor.mywordlist.free.db.dao.WordDictWordDao;
import com.tormetor.mywordlist.free.db.dao.WordListDao;
import com.tormetor.mywordlist.free.db.dao.WordListDetailDao;
import com.tormetor.mywordlist.free.db.dao.WordListWordDao;
import com.tormetor.mywordlist.free.db.dao.WordTranslationDao;
import com.tormetor.mywordlist.free.db.entity.DictWordEntity;
import com.tormetor.mywordlist.free.db.entity.HistoryEntity;
import com.tormetor.mywordlist.free.db.entity.InflectionEntity;
import com.tormetor.mywordlist.free.db.entity.LanguageEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.db.entity.WordListWordEntity;
import com.tormetor.mywordlist.free.db.entity.WordTranslationEntity;

/**
 * The entity list and version number have to agree with the schema the migrations leave behind,
 * because Room checks the migrated tables against these entities and refuses to open on any
 * difference in columns, nullability or indexes.
 */
@Database(entities = {WordEntity.class, HistoryEntity.class,
        WordListEntity.class, WordListWordEntity.class, LanguageEntity.class,
        DictWordEntity.class, InflectionEntity.class, WordTranslationEntity.class},
        version = 6)
public abstract class AppDatabase extends RoomDatabase {

    // Set at most once per process, and only inside the synchronized getDatabase.
    private static AppDatabase INSTANCE = null;
    private static final String TAG = "MWL";

    // Synchronized on the class so that two threads calling at the same time cannot both see null
    // and build two instances. If create returns null, INSTANCE stays null and the next call tries
    // again.
    public static synchronized AppDatabase getDatabase(@NonNull final Context context) {

        if (INSTANCE == null) {
            INSTANCE = create(context);
        }
        return INSTANCE;
    }

    // Opens the encrypted database; returns null if it cannot be opened
    private static  AppDatabase create(@NonNull final Context context) {
        // The EditText only carries the passphrase text: its getText() yields an Editable, which
        // is the type SafeHelperFactory.fromUser takes.
        EditText sx = new EditText(context);
        try {

            sx.setText("<DB_PASSPHRASE>");
            // The factory binds this passphrase to every open of the file, so each open has to use
            // the same text or SQLCipher cannot read the existing data.
            SafeHelperFactory factory = SafeHelperFactory.fromUser(sx.getText());

            // The application context is used so the long-lived singleton never holds on to an
            // Activity passed in by a caller. Room picks the chain of registered migrations that
            // leads from the stored version to 6.
            return
                    Room.databaseBuilder(
                            context.getApplicationContext(),
                            AppDatabase.class,
                            "dataenc.db")
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .addMigrations(MIGRATION_4_5)
                            .addMigrations(MIGRATION_5_6)
                            .openHelperFactory(factory)
                            .build();
        }
        catch (Exception exDb) {
        }
        // Reached only when building threw an exception.
        return null;
    }

    // Each accessor returns a Room-generated DAO that runs its queries against this database.
    public abstract WordDao wordDao();
    public abstract HistoryDao historyDao();
    public abstract AppDao appDao();
    public abstract DictWordDao dictWordDao();
    public abstract WordDictWordDao wordDictWordDao();
    public abstract RawDao rawDao();
    public abstract WordListDao wordListDao();
    public abstract WordListDetailDao wordListDetailDao();
    public abstract WordListWordDao wordListWordDao();
    public abstract InflectionDao inflectionDao();
    public abstract LanguageDao languageDao();
    public abstract WordTranslationDao wordTranslationDao();


    // Rebuilds each table with the SQLite copy-and-rename pattern: create a _tmp table with the
    // target definition, copy the rows, recreate the indexes on the tmp table, drop the old table,
    // then rename. SQLite cannot change a column's constraints or collation in place, which is why
    // every table is rebuilt this way.
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Ensure that null values are valid for new non-null columns before migration
            database.execSQL("UPDATE WORDS SET favorite = 0 WHERE favorite IS NULL");
            // Without these two updates, copying a NULL favorite or statusId into the NOT NULL
            // columns of words_tmp would raise a constraint error and stop the migration.
            database.execSQL("UPDATE WORDS SET statusId = 1 WHERE statusId IS NULL");

            // Migrate Words table
            database.execSQL("DROP TABLE IF EXISTS words_tmp");
            // flashCardRating and flashCardFactor are absent from the copy below, so every
            // migrated row starts with NULL in both.
            database.execSQL("CREATE TABLE IF NOT EXISTS `words_tmp` " +
                    "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT NOT NULL COLLATE NOCASE, " +
                    "`notes` TEXT, " +
                    "`createDate` INTEGER, " +
                    "`updateDate` INTEGER, " +
                    "`lastViewDate` INTEGER, " +
                    "`masteredDate` INTEGER, " +
                    "`totalViewsToMastered` INTEGER, " +
                    "`totalViews` INTEGER NOT NULL, " +
                    "`favorite` INTEGER NOT NULL, " +
                    "`statusId` INTEGER NOT NULL, " +
                    "`flashCardRating` INTEGER, " +
                    "`flashCardFactor` INTEGER)");
            // Both column lists are explicit and include id, so each row keeps its id and the ids
            // held in other tables still point at the same words.
            database.execSQL("insert into words_tmp (`id`, `name` , `notes` , `createDate` , `updateDate` , `lastViewDate` , `masteredDate` , `totalViewsToMastered` , " +
                    "`totalViews` , `favorite` , `statusId` ) select" +
                    "`id`, `name` , `notes` , `createDate` , `updateDate` , `lastViewDate` , `masteredDate` , `totalViewsToMastered` , " +
                    "`totalViews` , `favorite` , `statusId` from words");
            // Index names are global across a SQLite schema. If the old index were not dropped
            // first, the CREATE IF NOT EXISTS would do nothing and words_tmp would end up without
            // an index once the old table is dropped.
            database.execSQL("DROP INDEX IF EXISTS `index_words_name`");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_words_name` ON `words_tmp` (`name`)");

            database.execSQL("DROP TABLE IF EXISTS words");
            // Renaming carries the indexes created on words_tmp over to the new words table.
            database.execSQL("alter table words_tmp rename to words");

            // Start DictWord table
            database.execSQL("DROP TABLE IF EXISTS dict_words_tmp");
            // The NOCASE collation on name makes comparisons ignore ASCII case, so 'Apple' and
            // 'apple' match in lookups and share one index entry key.
            database.execSQL("CREATE TABLE IF NOT EXISTS `dict_words_tmp` " +
                    "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT COLLATE NOCASE, " + "`freq` INTEGER NOT NULL)");
            database.execSQL("insert into dict_words_tmp (`id`, `name` , `freq`) select `id`, `name` , `freq` from dict_words");

            database.execSQL("DROP INDEX IF EXISTS `index_dict_words_name`");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_dict_words_name` ON `dict_words_tmp` (`name`)");
            database.execSQL("DROP TABLE IF EXISTS dict_words");
            database.execSQL("alter table dict_words_tmp rename to dict_words");

            database.execSQL("DROP TABLE IF EXISTS word_lists_tmp");
            database.execSQL("CREATE TABLE IF NOT EXISTS `word_lists_tmp`" +
                    " (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT COLLATE NOCASE, "
                    + "`wordListTypeId` INTEGER NOT NULL, "
                    + "`createDate` INTEGER, "
                    + "`updateDate` INTEGER)");

            database.execSQL("insert into word_lists_tmp (`id` , `name` , `wordListTypeId`, `createDate`, `updateDate`)" +
                    " select `id` , `name` , `wordListTypeId`, `createDate`, `updateDate` from word_lists");

            database.execSQL("DROP INDEX IF EXISTS `index_word_lists_id`");
            // Rebuilding word_lists follows the same order as words: copy the rows, replace the
            // indexes, then swap the tables.
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_word_lists_id` ON `word_lists_tmp` (`id`)");

            database.execSQL("DROP INDEX IF EXISTS `index_word_lists_name`");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_word_lists_name` ON `word_lists_tmp` (`name`)");
            database.execSQL("DROP TABLE IF EXISTS word_lists");
            database.execSQL("alter table word_lists_tmp rename to word_lists");

            database.execSQL("DROP TABLE IF EXISTS word_lists_words_tmp");
            database.execSQL("CREATE TABLE IF NOT EXISTS `word_lists_words_tmp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`wordListId` INTEGER NOT NULL, "
                    + "`word` TEXT COLLATE NOCASE, "
                    + "`wordId` INTEGER)");

            database.execSQL("insert into word_lists_words_tmp (`id`, `wordListId` , `word` , `wordId`) select `id`, `wordListId` , `word` , `wordId` from word_lists_words");
            database.execSQL("DROP INDEX IF EXISTS `index_word_lists_words_wordListId_word`");
            // The unique index is built after the copy and uses the column's NOCASE collation. If
            // the list already holds 'Cat' and 'cat', index creation fails and the migration
            // throws.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_word_lists_words_wordListId_word` ON `word_lists_words_tmp` (`wordListId`, `word`)");

            database.execSQL("DROP INDEX IF EXISTS `index_word_lists_words_wordListId_word_wordId`");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_word_lists_words_wordListId_word_wordId` ON `word_lists_words_tmp` (`wordListId`, `word`, `wordId`)");

            database.execSQL("DROP INDEX IF EXISTS `index_word_lists_words_wordListId_wordId`");
            // SQLite treats NULLs as distinct in unique indexes, so one list can still hold many
            // rows whose wordId is NULL.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_word_lists_words_wordListId_wordId` ON `word_lists_words_tmp` (`wordListId`, `wordId`)");
            database.execSQL("DROP TABLE IF EXISTS word_lists_words");
            database.execSQL("alter table word_lists_words_tmp rename to word_lists_words");

            database.execSQL("DROP TABLE IF EXISTS inflections_tmp");
            database.execSQL("CREATE TABLE IF NOT EXISTS `inflections_tmp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`form` TEXT COLLATE NOCASE, " +
                    "`word` TEXT COLLATE NOCASE)");

            database.execSQL("insert into inflections_tmp (`id`, `form`, `word`) select `id`, `form`, `word` from inflections");
            database.execSQL("DROP INDEX IF EXISTS `index_inflections_form`");
            // Both inflections columns are indexed, so lookups work in either direction, from form
            // to word or from word to form.
            database.execSQL("CREATE  INDEX IF NOT EXISTS `index_inflections_form` ON `inflections_tmp` (`form`)");

            database.execSQL("DROP INDEX IF EXISTS `index_inflections_word`");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_inflections_word` ON `inflections_tmp` (`word`)");

            database.execSQL("DROP TABLE IF EXISTS inflections");
            database.execSQL("alter table inflections_tmp rename to inflections");

            database.execSQL("DROP TABLE IF EXISTS history_tmp");
            database.execSQL("CREATE TABLE IF NOT EXISTS `history_tmp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`word` TEXT COLLATE NOCASE, `create_date` INTEGER)");
            // The history column keeps the name create_date rather than the camelCase style of the
            // other tables, and the entity's column mapping has to use the same name.
            database.execSQL("insert into history_tmp (`id`, `word` , `create_date`) select `id`, `word` , `create_date` from history");



            database.execSQL("DROP INDEX IF EXISTS `index_history_id`");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_history_id` ON `history_tmp` (`id`)");
            database.execSQL("DROP TABLE IF EXISTS history");
            database.execSQL("alter table history_tmp rename to history");

            database.execSQL("DROP TABLE IF EXISTS languages_tmp");
            database.execSQL("CREATE TABLE IF NOT EXISTS `languages_tmp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`name` TEXT COLLATE NOCASE, `code` TEXT COLLATE NOCASE)");

            database.execSQL("insert into languages_tmp (`id` , `name` , `code`) select `id` , `name` , `code` from languages");
            database.execSQL("DROP INDEX IF EXISTS `index_languages_id`");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_languages_id` ON `languages_tmp` (`id`)");
            database.execSQL("DROP TABLE IF EXISTS languages");
            database.execSQL("alter table languages_tmp rename to languages");

        }
    };

    // A data-only migration with no schema change. Each statement targets a row by id, so if a row
    // with that id is missing, the update matches nothing and fails silently.
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Set new language codes - most languages are set by default, but the few changed IDs need a little work.
            database.execSQL("update languages set code = 'zh-CN' where id = 14");
            database.execSQL("update languages set name = 'Chichewa' where id = 68");
            database.execSQL("update languages set name = 'Filipino' where id = 90");
            database.execSQL("update languages set name = 'Portuguese' where id = 72");
            database.execSQL("update languages set name = 'Sinhala' where id = 82");
        }
    };

    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Unlike the other statements, this CREATE has no IF NOT EXISTS, so an existing
            // word_translations table makes the migration throw. The translation is stored as a
            // NOT NULL BLOB.
            database.execSQL("CREATE TABLE word_translations (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " name TEXT NOT NULL COLLATE NOCASE, languageCode TEXT NOT NULL, translation BLOB  NOT NULL)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_word_translations_name` ON `word_translations` (`name`)");
        }
    };


    // Builds a new, empty table with a BINARY (case-sensitive) collation on name and a unique
    // index, and renames it to temp_dict_words. No rows are copied, and dict_words itself is left
    // unchanged.
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            // Create temp_dict_words table
            database.execSQL("DROP TABLE IF EXISTS dict_words_tmp");
            database.execSQL("CREATE TABLE IF NOT EXISTS `dict_words_tmp` " +
                    "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT COLLATE BINARY, " +
                    "`freq` INTEGER NOT NULL)");


            database.execSQL("DROP INDEX IF EXISTS `index_temp_dict_words_name`");
            // Under BINARY collation, 'Apple' and 'apple' can both be stored, while a second exact
            // 'Apple' is rejected.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_temp_dict_words_name` ON `dict_words_tmp` (`name`)");

            // The drop has to come before the rename, because ALTER TABLE RENAME fails when a
            // table with the target name already exists.
            database.execSQL("DROP TABLE IF EXISTS temp_dict_words");

            // The unique index keeps its name after the rename and stays attached to
            // temp_dict_words.
            database.execSQL("alter table dict_words_tmp rename to temp_dict_words");


        }
    };


}
