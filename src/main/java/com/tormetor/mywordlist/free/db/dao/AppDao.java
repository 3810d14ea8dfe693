package com.tormetor.mywordlist.free.db.dao;

import androidx.room.Dao;
import androidx.room.Transaction;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tormetor.mywordlist.free.MyApp;
import com.tormetor.mywordlist.free.Util;
import com.tormetor.mywordlist.free.db.AppDatabase;
import com.tormetor.mywordlist.free.db.entity.TempDictWordEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordListEntity;
import com.tormetor.mywordlist.free.db.entity.WordListWordEntity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The app's rules that span several tables, over the other DAOs of the same database. Each
 * @Transaction method runs in one transaction: AppDao_Impl wraps it.
 */
@Dao
public abstract class AppDao {

    /**
     * Every DAO comes from this one database, so their calls join the transaction AppDao_Impl
     * opens around each rule.
     */
    private final AppDatabase mDatabase;

    public AppDao(AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Saves a new word and returns its id. A word of the same name is not added twice: its id is
     * returned instead.
     */
    @Transaction
    public int createWord(WordEntity word) {
        // When the name is already saved, the fields of the passed word are not written.
        Integer id = mDatabase.wordDao().getWordIdByName(word.name);
        if (id != null) {
            return id;
        }
        // The row id comes as a long and is narrowed to int.
        return (int) mDatabase.wordDao().addWord(word);
    }

    /**
     * Saves the word, if new, and puts it in the group.
     */
    @Transaction
    public int addWordWithWordListId(WordEntity word, int wordListId) {
        int wordId = createWord(word);
        // addWordToList gives 0 when the word is already in the group; the word id is returned
        // either way.
        addWordToList(wordListId, wordId);
        return wordId;
    }

    /**
     * Imports one tab-separated row of a word file (a report or backup). Each index is the column
     * of that value in the row, or -1 when the file has no such column; only the name is required.
     * A word already saved under that name takes the row's values. listNames is the comma-separated
     * list of the word's groups: each group is looked up by name, created when missing, and the
     * word is put in it. Notes come with their line breaks and quotes escaped as in the export.
     */
    @Transaction
    public int importWord(String[] row, int indexId, int indexName, int indexCreateDate, int indexUpdateDate,
                          int indexLastViewDate, int indexMasteredDate, int indexTotalViews,
                          int indexTotalViewsToMastered, int indexFavorite, int indexStatusId,
                          int indexNotes, int indexListNames) {
        // Only indexListNames is checked against the row length. A short row makes any other
        // column index throw, and the whole row is then rolled back.
        String name = row[indexName].trim();
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Missing word name");
        }
        // Example: "a<newline>say <quote>hi<quote>" becomes "a", a line break, then say "hi".
        String notes = indexNotes < 0 ? null : row[indexNotes]
                .replace("<newline>", "\n").replace("<quote>", "\"");
        Integer totalViews = indexTotalViews < 0 ? null : Util.convertStringToInteger(row[indexTotalViews]);
        Integer favorite = indexFavorite < 0 ? null : Util.convertStringToInteger(row[indexFavorite]);
        Integer statusId = indexStatusId < 0 ? null : Util.convertStringToInteger(row[indexStatusId]);

        WordEntity word = mDatabase.wordDao().getWordByName(name);
        int wordId;
        if (word == null) {
            // A new word gets 0 views, not favorite, and status new when those columns are
            // missing. Missing dates stay null.
            word = new WordEntity(name, notes,
                    indexCreateDate < 0 ? null : Util.convertStringToDate(row[indexCreateDate]),
                    indexUpdateDate < 0 ? null : Util.convertStringToDate(row[indexUpdateDate]),
                    indexLastViewDate < 0 ? null : Util.convertStringToDate(row[indexLastViewDate]),
                    indexMasteredDate < 0 ? null : Util.convertStringToDate(row[indexMasteredDate]),
                    totalViews == null ? 0 : totalViews,
                    indexTotalViewsToMastered < 0 ? null : Util.convertStringToInteger(row[indexTotalViewsToMastered]),
                    favorite == null ? 0 : favorite,
                    statusId == null ? Util.WORD_STATUS_NEW : statusId);
            wordId = (int) mDatabase.wordDao().addWord(word);
        } else {
            // A column that is present overwrites the stored value, even when its cell is empty. A
            // column that is absent keeps the stored value.
            if (notes != null) word.notes = notes;
            if (indexCreateDate >= 0) word.createDate = Util.convertStringToDate(row[indexCreateDate]);
            if (indexUpdateDate >= 0) word.updateDate = Util.convertStringToDate(row[indexUpdateDate]);
            if (indexLastViewDate >= 0) word.lastViewDate = Util.convertStringToDate(row[indexLastViewDate]);
            if (indexMasteredDate >= 0) word.masteredDate = Util.convertStringToDate(row[indexMasteredDate]);
            if (indexTotalViewsToMastered >= 0) word.totalViewsToMastered = Util.convertStringToInteger(row[indexTotalViewsToMastered]);
            if (totalViews != null) word.totalViews = totalViews;
            if (favorite != null) word.favorite = favorite;
            if (statusId != null) word.statusId = statusId;
            mDatabase.wordDao().updateWord(word);
            wordId = word.id;
        }

        // With no group column, or a row too short to hold it, the word is put in no group.
        if (indexListNames >= 0 && indexListNames < row.length) {
            // Example: "Verbs, Travel,," gives the groups "Verbs" and "Travel"; empty pieces are
            // skipped.
            for (String listName : row[indexListNames].split(",")) {
                if (listName.trim().isEmpty()) continue;
                WordListEntity list = mDatabase.wordListDao().getWordListByName(listName.trim());
                int listId;
                if (list == null) {
                    Date now = new Date();
                    listId = (int) mDatabase.wordListDao().addWordList(
                            new WordListEntity(listName.trim(), MyApp.WORD_LIST_CUSTOM, now, now));
                } else {
                    listId = list.id;
                }
                addWordToList(listId, wordId);
            }
        }
        return wordId;
    }

    /**
     * Puts a saved word in a group. Returns the new link's id, or 0 when the word is already in the
     * group or does not exist.
     */
    @Transaction
    public long addWordToList(int wordListId, int wordId) {
        // The word is loaded first because its name is needed for the duplicate check below.
        WordEntity word = mDatabase.wordDao().getWordById(wordId);
        if (word == null) {
            return 0;
        }
        for (WordListWordEntity link : mDatabase.wordListWordDao().getWordListWordsByListId(wordListId)) {
            // && binds tighter than ||, so this matches the same id, or the same name ignoring
            // case. A link without a name matches only by id, since equalsIgnoreCase(null) is
            // false.
            if (link.wordId != null && link.wordId == wordId || word.name.equalsIgnoreCase(link.word)) {
                return 0;
            }
        }
        return mDatabase.wordListWordDao().add(new WordListWordEntity(wordListId, wordId, word.name));
    }

    @Transaction
    public void removeListFromWord(int wordListId, int wordId) {
        mDatabase.wordListWordDao().deleteWordListWord(wordListId, wordId);
    }

    /**
     * Writes every field of the word but its views, which only updateWordStats counts: a screen
     * may hold the word from before its last view. A change of level stamps updateDate (the
     * statistics count level changes by it); reaching Mastered stamps masteredDate and records the
     * views it took, and leaving it clears both.
     */
    @Transaction
    public void updateWordComplete(WordEntity word) {
        // keepViews must run before the comparison: it loads the stored word, whose level is the
        // one before this change. When no word is stored, no dates are stamped.
        WordEntity stored = keepViews(word);
        if (stored != null && stored.statusId != word.statusId) {
            Date now = new Date();
            word.updateDate = now;
            if (word.statusId == Util.WORD_STATUS_MASTERED) {
                word.masteredDate = now;
                // totalViews here is the stored count, which keepViews just copied in.
                word.totalViewsToMastered = word.totalViews;
            } else {
                word.masteredDate = null;
                // Reset to 0, not null, when the word leaves Mastered.
                word.totalViewsToMastered = 0;
            }
        }
        mDatabase.wordDao().updateWord(word);
    }

    // Takes the stored view count and last view into the word; returns the stored word.
    private WordEntity keepViews(WordEntity word) {
        WordEntity stored = mDatabase.wordDao().getWordById(word.id);
        if (stored != null) {
            word.totalViews = stored.totalViews;
            word.lastViewDate = stored.lastViewDate;
        }
        return stored;
    }

    /**
     * Schedules the word's next review at the given spaced repetition level (1 to 4: in 1, 3, 7 or
     * 30 days) and returns that date. A null level ends the reviews: level and date are cleared and
     * null is returned.
     */
    @Transaction
    public Date updateWordSpacedRep(WordEntity word, Integer level) {
        if (level == null) {
            word.spacedRepLevel = null;
            word.spacedRepDueDate = null;
        } else {
            int days;
            // Any other level, including values outside 1 to 4, gets level 4's interval.
            if (level == Util.WORD_SPACED_REP_LEVEL_1) days = Util.WORD_SPACED_REP_LEVEL_1_DAYS;
            else if (level == Util.WORD_SPACED_REP_LEVEL_2) days = Util.WORD_SPACED_REP_LEVEL_2_DAYS;
            else if (level == Util.WORD_SPACED_REP_LEVEL_3) days = Util.WORD_SPACED_REP_LEVEL_3_DAYS;
            else days = Util.WORD_SPACED_REP_LEVEL_4_DAYS;
            Calendar calendar = Calendar.getInstance();
            // The time of day is kept, and adding days rolls over the ends of months and years.
            calendar.add(Calendar.DAY_OF_MONTH, days);
            word.spacedRepLevel = level;
            word.spacedRepDueDate = calendar.getTime();
        }
        // The screen's copy may be older than the last view, so the stored counts are taken before
        // saving.
        keepViews(word);
        mDatabase.wordDao().updateWord(word);
        return word.spacedRepDueDate;
    }

    /**
     * Deletes the word and takes it out of every group.
     */
    @Transaction
    public void deleteWord(WordEntity word) {
        // The word's links go first, then the word.
        mDatabase.wordListWordDao().deleteWordListWord(word.id);
        mDatabase.wordDao().delete(word);
    }

    /**
     * Deletes all the user's words and empties the user's groups; the groups themselves stay.
     */
    @Transaction
    public void deleteWordsUserData() {
        // The groups' links go first, then the words they point to.
        mDatabase.wordListWordDao().deleteAllCustomWordListsWords();
        mDatabase.wordDao().deleteAllWords();
    }

    /**
     * Deletes a group and those of its words that are in no other group.
     */
    @Transaction
    public void removeAllWordsFromWordList(int wordListId) {
        // The order matters: the words go while the group's links still exist, then the links,
        // then the group.
        mDatabase.wordDao().removeWords(wordListId);
        mDatabase.wordListWordDao().removeWordListWord(wordListId);
        mDatabase.wordListDao().removeWordList(wordListId);
    }

    /**
     * Deletes a predefined list and its word links; no saved word is touched.
     */
    @Transaction
    public void removePredefinedList(int wordListId) {
        // The links go before the list; the words they point to stay.
        mDatabase.wordListWordDao().removeWordListWord(wordListId);
        mDatabase.wordListDao().removeWordList(wordListId);
    }

    /**
     * Deletes one word link (a word_lists_words row) by its id.
     */
    @Transaction
    public void deleteWordListsWords(int id) {
        mDatabase.wordListWordDao().deleteWordListsWordsById(id);
    }

    /**
     * Makes a new group of the user's from a list: the list's words are saved as new words when
     * missing and put in the group.
     */
    @Transaction
    public void createCustomList(int sourceListId, String name) {
        Date now = new Date();
        // The group is made even when the source list has no words. Its name is not checked
        // against other groups.
        int listId = (int) mDatabase.wordListDao().addWordList(new WordListEntity(name, MyApp.WORD_LIST_CUSTOM, now, now));
        for (WordListWordEntity link : mDatabase.wordListWordDao().getWordListWordsByListId(sourceListId)) {
            // Links without a word name cannot make a word, so they are skipped.
            if (link.word == null) continue;
            // An existing word of that name is kept as it is; a new one starts at status new with
            // 0 views.
            int wordId = createWord(new WordEntity(link.word, null, now, null, null, null,
                    0, null, 0, Util.WORD_STATUS_NEW));
            addWordToList(listId, wordId);
        }
    }

    /**
     * The saved word a text form belongs to: the word of that name, else the saved base word of
     * that inflected form; null when neither exists.
     */
    public WordEntity getRegularWordForm(String form) {
        // "words.name = ? desc" sorts an exact name match first, so a saved "ran" wins over its
        // saved base word "run". The left join still finds words that have no inflections.
        List<WordEntity> words = mDatabase.rawDao().getFlashcards(new SimpleSQLiteQuery(
                "select words.* from words left join inflections on inflections.word = words.name "
                        + "where words.name = ? or inflections.form = ? order by words.name = ? desc limit 1",
                new Object[]{form, form, form}));
        return words.isEmpty() ? null : words.get(0);
    }

    /**
     * The dictionary base word of an inflected form, e.g. "ran" gives "run"; null when the form is
     * itself a base word or unknown.
     */
    public String getDictRegularWordForm(String form) {
        List<String> words = mDatabase.rawDao().getWordsForReportWordsOnly(new SimpleSQLiteQuery(
                "select word from inflections where form = ? and word <> form limit 1", new Object[]{form}));
        return words.isEmpty() ? null : words.get(0);
    }

    /**
     * Stages a downloaded dictionary word; a second word of the same name replaces the first.
     */
    @Transaction
    public void addTempWordToDictionary(TempDictWordEntity word) {
        // "insert or replace" deletes the row of the same name and inserts a new one, so that row
        // gets a new id.
        mDatabase.getOpenHelper().getWritableDatabase().execSQL(
                "insert or replace into temp_dict_words(name, freq) values(?, ?)", new Object[]{word.name, word.freq});
    }

    /**
     * Adds the staged words that the dictionary lacks, then empties the staging table.
     */
    @Transaction
    public void addWordsToDictionaryFromTempTable() {
        SupportSQLiteDatabase db = mDatabase.getOpenHelper().getWritableDatabase();
        // Dictionary words already there keep their freq; staged words of the same name are
        // dropped.
        db.execSQL("insert into dict_words(name, freq) select name, freq from temp_dict_words t "
                + "where not exists (select 1 from dict_words d where d.name = t.name)");
        // Emptied in the same transaction, so when the insert fails the staged words are kept.
        db.execSQL("delete from temp_dict_words");
    }
}
