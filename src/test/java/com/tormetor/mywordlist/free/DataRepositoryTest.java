/*
 * Tests the data repository against a fresh database filled with the test data: words, custom
 * lists, history, spaced repetition, dictionary search, inflections and a schema migration.
 * Repository and DAO calls are wrapped in TestStore.off, and LiveData queries are read with
 * TestStore.await. Each test adds its own words through newWord. The orders and counts it asserts
 * therefore depend only on the installed test data and on those additions.
 */
package com.tormetor.mywordlist.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tormetor.mywordlist.free.TestStore.off;

import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;

import com.tormetor.mywordlist.free.db.AppDatabase;
import com.tormetor.mywordlist.free.db.DataRepository;
import com.tormetor.mywordlist.free.db.dao.WordTranslationDao;
import com.tormetor.mywordlist.free.db.entity.DictWordExtraEntity;
import com.tormetor.mywordlist.free.db.entity.HistoryEntity;
import com.tormetor.mywordlist.free.db.entity.ListContentEntity;
import com.tormetor.mywordlist.free.db.entity.StringValuePairEntity;
import com.tormetor.mywordlist.free.db.entity.TempDictWordEntity;
import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.db.entity.WordTranslationEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    /**
     * Taken from the app singleton after the database is recreated, so it works on that fresh
     * database.
     */
    private DataRepository repository;

    @Before
    public void setUp() throws Exception {
        TestStore.freshDatabase();
        TestStore.installData(RuntimeEnvironment.getApplication());
        repository = MyApp.getInstance().getRepository();
    }

    /**
     * Builds a word with the given name and status new; the other constructor arguments are nulls,
     * zeros and the current date.
     */
    private static WordEntity newWord(String name) {
        return new WordEntity(name, null, new Date(), null, new Date(), null, 0, null, 0, Util.WORD_STATUS_NEW);
    }

    @Test
    public void wordIsCreatedFoundUpdatedAndDeleted() throws Exception {
        // Adding the same name again returns the existing id rather than a new row.
        int id = off(() -> repository.addWord(newWord("cat")));
        assertEquals(id, (int) off(() -> repository.addWord(newWord("cat"))));
        WordEntity cat = off(() -> repository.getWordByName("cat"));
        assertEquals(id, cat.id);
        // Lookup by name is case sensitive: "Cat" is found only by the case-insensitive query.
        assertNull(off(() -> repository.getWordByName("Cat")));
        assertEquals(id, off(() -> repository.getWordByNameCaseInsensitive("Cat")).id);

        // Each call records one view of the word, so the stored total reaches 3.
        for (int i = 0; i < 3; i++) off(() -> repository.updateWordStats(id, new Date()));
        // The entity still counts no views: the update keeps the three stored ones.
        cat.statusId = Util.WORD_STATUS_MASTERED;
        off(() -> repository.updateWord(cat));
        WordEntity mastered = off(() -> repository.getWordById(id));
        assertEquals(Util.WORD_STATUS_MASTERED, mastered.statusId);
        // Marking the word mastered is expected to set the update and mastered dates and to copy
        // the stored view count, 3, into the views-to-mastered count.
        assertNotNull(mastered.updateDate);
        assertNotNull(mastered.masteredDate);
        assertEquals(3, mastered.totalViews);
        assertEquals(3, (int) mastered.totalViewsToMastered);

        mastered.statusId = Util.WORD_STATUS_LEARNING;
        off(() -> repository.updateWord(mastered));
        // Leaving the mastered status clears the mastered date again.
        assertNull(off(() -> repository.getWordById(id)).masteredDate);

        // Purging keeps the translations of words still in the list.
        WordTranslationDao translations = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).wordTranslationDao();
        // "ghost" is never added as a word, so its translation is the one the purge is expected to
        // remove.
        off(() -> translations.addWordTranslation(new WordTranslationEntity("cat", "es", new byte[]{1})));
        off(() -> translations.addWordTranslation(new WordTranslationEntity("ghost", "es", new byte[]{1})));
        off(translations::deleteMissingWordTranslations);
        assertNotNull(off(() -> translations.getWordTranslation("cat", "es")));
        assertNull(off(() -> translations.getWordTranslation("ghost", "es")));

        // getWordById runs inside the lambda so that the lookup is wrapped in off as well.
        off(() -> repository.deleteWord(repository.getWordById(id)));
        assertNull(off(() -> repository.getWordById(id)));
    }

    @Test
    public void customListGetsWordsAndLosesThemWithTheGroup() throws Exception {
        // addGroup returns the id of a newly created custom list.
        int listId = TestStore.addGroup("Pets");
        int cat = off(() -> repository.addWordWithWordListId(newWord("cat"), listId));
        int dog = off(() -> repository.addWord(newWord("dog")));
        // The first link of dog to the list returns a positive row id; linking the same pair again
        // returns 0.
        assertTrue(off(() -> repository.addListToWord(listId, dog)) > 0);
        assertEquals(0L, (long) off(() -> repository.addListToWord(listId, dog)));
        int otherList = TestStore.addGroup("Friends");
        off(() -> repository.addListToWord(otherList, dog));

        // cat joins through addWordWithWordListId and dog through addListToWord; both appear, in
        // name order.
        List<ListContentEntity> content = TestStore.await(repository.getCustomWordsByListId(listId));
        assertEquals(Arrays.asList("cat", "dog"), content.stream().map(c -> c.word).collect(Collectors.toList()));

        // Removing and re-adding the link checks that a removed link can be added back.
        off(() -> repository.removeListFromWord(otherList, dog));
        off(() -> repository.addListToWord(otherList, dog));
        // Clearing the list deletes cat, which belongs to no other list, keeps dog, which is still
        // in Friends, and removes the Pets list itself.
        off(() -> repository.removeAllWordsFromWordList(listId));
        assertNull(off(() -> repository.getWordById(cat)));
        assertNotNull(off(() -> repository.getWordById(dog)));
        assertNull(off(() -> repository.getWordListByName("Pets")));
        assertEquals(1, TestStore.await(repository.getCustomWordsByListId(otherList)).size());
    }

    @Test
    public void historyAddsListsAndDeletes() throws Exception {
        // The LiveData is taken before the inserts; await later returns its value after them.
        LiveData<List<HistoryEntity>> history = repository.getHistory();
        off(() -> repository.addHistory(new HistoryEntity("cat", new Date())));
        // A second entry for the same word returns 0, so cat appears once in the history.
        assertEquals(0L, (long) off(() -> repository.addHistory(new HistoryEntity("cat", new Date()))));
        off(() -> repository.addHistory(new HistoryEntity("dog", new Date())));
        List<HistoryEntity> words = TestStore.await(history);
        // Newest first: dog was added after cat.
        assertEquals(Arrays.asList("dog", "cat"), words.stream().map(h -> h.word).collect(Collectors.toList()));

        off(() -> repository.deleteHistory(words.get(0)));
        assertEquals(1, TestStore.await(repository.getHistory()).size());
        // deleteAllHistory returns the number of rows removed, here the one that was left.
        assertEquals(1, (int) off(() -> repository.deleteAllHistory()));
    }

    @Test
    public void spacedRepetitionSetsAndClearsTheDueDate() throws Exception {
        WordEntity word = off(() -> repository.getWordById(repository.addWord(newWord("run"))));
        // Level 3 sets the due date Util.WORD_SPACED_REP_LEVEL_3_DAYS days from today; only the
        // day of year is compared, so the time of day does not matter.
        Date due = off(() -> repository.updateWordSpacedRep(word, 3));
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, Util.WORD_SPACED_REP_LEVEL_3_DAYS);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), toCalendar(due).get(Calendar.DAY_OF_YEAR));
        WordEntity stored = off(() -> repository.getWordById(word.id));
        assertEquals(3, (int) stored.spacedRepLevel);
        assertEquals(due, stored.spacedRepDueDate);

        // A null level clears the due date and the call returns null.
        assertNull(off(() -> repository.updateWordSpacedRep(stored, null)));
        assertNull(off(() -> repository.getWordById(word.id)).spacedRepDueDate);
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    @Test
    public void dictionarySearchOrdersByNameAndByFrequency() throws Exception {
        off(() -> repository.addWord(newWord("dog")));
        // "%o%" is a SQL LIKE pattern matching any name that contains o; 100 is the row limit.
        List<DictWordExtraEntity> byName = TestStore.await(MyApp.getInstance().getDatabase().dictWordDao().getDictWordsOrderByName("%o%", 100));
        assertEquals(Arrays.asList("book", "dog", "go", "house"), byName.stream().map(d -> d.name).collect(Collectors.toList()));
        // wordId is filled only for dictionary entries that are also in the word list: dog was
        // added above, book was not.
        assertNotNull(byName.get(1).wordId);
        assertNull(byName.get(0).wordId);
        List<DictWordExtraEntity> byFrequency = TestStore.await(MyApp.getInstance().getDatabase().dictWordDao().getDictWordsOrderByFreq("%o%", 100));
        assertEquals(Arrays.asList("go", "book", "house", "dog"), byFrequency.stream().map(d -> d.name).collect(Collectors.toList()));

        // Words go to a temp table and are merged in one call; dog is already in the dictionary,
        // and afterwards exactly one dog row is expected.
        off(() -> repository.addTempWordToDictionary(new TempDictWordEntity("zebra", 900)));
        off(() -> repository.addTempWordToDictionary(new TempDictWordEntity("dog", 35)));
        off(() -> repository.addWordsToDictionaryFromTempTable());
        assertEquals(1, TestStore.await(MyApp.getInstance().getDatabase().dictWordDao().getDictWordsOrderByName("zebra", 10)).size());
        assertEquals(1, TestStore.await(MyApp.getInstance().getDatabase().dictWordDao().getDictWordsOrderByName("dog", 10)).size());
    }

    @Test
    public void inflectionsFindFormsAndTheWordsOfAText() throws Exception {
        // "ran" maps to its base form "run"; a base form has no other regular form, so "run" gives
        // null.
        assertEquals("run", off(() -> repository.getDictRegularWordForm("ran")));
        assertNull(off(() -> repository.getDictRegularWordForm("run")));
        assertTrue(off(() -> repository.getInflectionsList("go")).containsAll(Arrays.asList("went", "gone", "goes", "going")));

        int go = off(() -> repository.addWord(newWord("go")));
        WordEntity cat = off(() -> repository.getWordById(repository.addWord(newWord("cat"))));
        cat.statusId = Util.WORD_STATUS_MASTERED;
        off(() -> repository.updateWord(cat));
        List<String> text = Arrays.asList("they", "went", "home", "with", "cats", "go");
        // Text words are matched to list words through inflections: "went" matches go and "cats"
        // matches cat. The second argument lists statuses to leave out, so with mastered excluded
        // "cats" is not found.
        List<StringValuePairEntity> found = off(() -> repository.findWordsInList(text, Collections.emptyList()));
        assertEquals(Arrays.asList("cats", "go", "went"), found.stream().map(StringValuePairEntity::getName).sorted().collect(Collectors.toList()));
        List<StringValuePairEntity> notMastered = off(() -> repository.findWordsInList(text, Collections.singletonList(Util.WORD_STATUS_MASTERED)));
        assertFalse(notMastered.stream().anyMatch(f -> f.getName().equals("cats")));
        // "went" resolves to the list word go; zebra is neither a list word nor an inflection of
        // one.
        assertEquals(go, off(() -> repository.getRegularWordForm("went")).id);
        assertNull(off(() -> repository.getRegularWordForm("zebra")));
    }

    @Test
    public void databaseOfVersionFiveIsMigrated() throws Exception {
        // The word is added before the database is closed, so the test can check that the
        // migration keeps it.
        off(() -> repository.addWord(newWord("cat")));
        MyApp.getInstance().getDatabase().close();
        TestStore.freshDatabase();
        // The file is opened directly with SQLite and given the shape of a version 5 database: no
        // temp_dict_words table and user version 5.
        try (SQLiteDatabase old = SQLiteDatabase.openDatabase(MyApp.dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            old.execSQL("DROP TABLE temp_dict_words");
            old.setVersion(5);
        }

        // Getting the repository again reopens the file through the app, which migrates it; the
        // old word remains and the temp table works again.
        DataRepository reopened = MyApp.getInstance().getRepository();
        assertNotNull(off(() -> reopened.getWordByName("cat")));
        off(() -> reopened.addTempWordToDictionary(new TempDictWordEntity("zebra", 900)));
        off(() -> reopened.addWordsToDictionaryFromTempTable());
        assertEquals(1, TestStore.await(MyApp.getInstance().getDatabase().dictWordDao().getDictWordsOrderByName("zebra", 10)).size());
    }
}
