/*
 * Reads and writes flashcard options through the MyApp singleton, so every instance sees the same
 * stored values. Only the word group list and the newQuery/savedSQL pair are kept on the instance.
 * Setters that change which cards are picked or their order set newQuery and clear savedSQL. The
 * include and small-image setters set newQuery but keep savedSQL, and the letters, language and
 * current-card setters touch neither. getFavoriteValue and getStatusListValue reduce several
 * stored booleans to the filter values a card query needs.
 */
package com.tormetor.mywordlist.free.db.entity;

import com.tormetor.mywordlist.free.MyApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlashcardSettings implements Serializable {
    /**
     * Cleared to an empty string by each setter that changes card selection or ordering.
     */
    private String savedSQL = "";
    /**
     * Starts true, and is public so code outside this class can read and reset it.
     */
    public boolean newQuery = true;

    /**
     * Sort order codes 0 to 17, stored as a plain int through setSortOrder; from 6 up they come in
     * pairs, with even codes ascending and the following odd codes descending.
     */
    public static final int SORT_ORDER_SPACED_REPETITION = 0;
    public static final int SORT_ORDER_RANDOM_ORDER = 1;
    public static final int SORT_ORDER_A_Z = 2;
    public static final int SORT_ORDER_Z_A = 3;
    public static final int SORT_ORDER_MOST_COMMON = 4;
    public static final int SORT_ORDER_LEAST_COMMON = 5;
    public static final int SORT_ORDER_DATE_ADDED_ASC = 6;
    public static final int SORT_ORDER_DATE_ADDED_DESC = 7;
    public static final int SORT_ORDER_LAST_VIEWED_ASC = 8;
    public static final int SORT_ORDER_LAST_VIEWED_DESC = 9;
    public static final int SORT_ORDER_MODIFIED_ASC = 10;
    public static final int SORT_ORDER_MODIFIED_DESC = 11;
    public static final int SORT_ORDER_MOST_TOTAL_VIEWS_ASC = 12;
    public static final int SORT_ORDER_MOST_TOTAL_VIEWS_DESC = 13;
    public static final int SORT_ORDER_MASTERED_ASC = 14;
    public static final int SORT_ORDER_MASTERED_DESC = 15;
    public static final int SORT_ORDER_TOTAL_VIEWS_TO_MASTER_ASC = 16;
    public static final int SORT_ORDER_TOTAL_VIEWS_TO_MASTER_DESC = 17;

    /**
     * Kept only in memory on this instance, not in MyApp; null until setAllWordGroups is called.
     */
    private List<KeyValueSelectedEntity> mWordGroups;

    public int getTotalCards() {
        return MyApp.getInstance().getFlashcardsTotalCards();
    }

    /**
     * Each selection setter flags a rebuild before storing the new value in MyApp.
     */
    public void setTotalCards(int value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsTotalCards(value);
    }

    public List<KeyValueSelectedEntity> getAllWordGroups() {
        return mWordGroups;
    }

    public void setAllWordGroups(List<KeyValueSelectedEntity> value) {
        newQuery = true;
        savedSQL = "";
        // The given list reference is stored as is, so later edits to that list do not set
        // newQuery.
        mWordGroups = value;
    }

    public boolean getWordAudioOn() {
        return MyApp.getInstance().getFlashcardsWordAudioOn();
    }

    public void setWordAudioOn(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsWordAudioOn(value);
    }

    public boolean getDefinitionAudioOn() {
        return MyApp.getInstance().getFlashcardsDefinitionAudioOn();
    }

    public void setDefinitionAudioOn(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsDefinitionAudioOn(value);
    }

    public boolean getWordsOnFront() {
        return MyApp.getInstance().getFlashcardsWordsOnFront();
    }

    public void setWordsOnFront(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsWordsOnFront(value);
    }

    public int getSortOrder() {
        return MyApp.getInstance().getFlashcardsSortOrder();
    }

    public void setSortOrder(int value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsSortOrder(value);
    }

    /**
     * Stored separately from the four level flags; getStatusListValue does not consult it.
     */
    public boolean getAllLevels() {
        return MyApp.getInstance().getFlashcardsAllLevels();
    }

    public void setAllLevels(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsAllLevels(value);
    }

    public boolean getNewLevel() {
        return MyApp.getInstance().getFlashcardsNewLevel();
    }

    public void setNewLevel(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsNewLevel(value);
    }

    public boolean getLearningLevel() {
        return MyApp.getInstance().getFlashcardsLearningLevel();
    }

    public void setLearningLevel(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsLearningLevel(value);
    }

    public boolean getAdvancedLevel() {
        return MyApp.getInstance().getFlashcardsAdvancedLevel();
    }

    public void setAdvancedLevel(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsAdvancedLevel(value);
    }

    public boolean getMasteredLevel() {
        return MyApp.getInstance().getFlashcardsMasteredLevel();
    }

    public void setMasteredLevel(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsMasteredLevel(value);
    }

    public int getFavoriteValue() {
        boolean fav = MyApp.getInstance().getFlashcardsFavorite();
        boolean notFav = MyApp.getInstance().getFlashcardsNotFavorite();

        // Reduces two flags to one value: only fav set gives 1, only notFav set gives 2, and both
        // set or both unset give 0.
        if (fav && !notFav)
            return 1;
        else if (!fav && notFav)
            return 2;
        else
            return 0;
    }

    /**
     * Writes only the favorite flag; getFavoriteValue combines it with the separate not-favorite
     * flag.
     */
    public void setFavorite(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsFavorite(value);
    }

    public void setNotFavorite(boolean value) {
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsNotFavorite(value);
    }

    /**
     * Builds a new list of status ids, 1 to 4, for each enabled level in that order; for example,
     * New and Mastered on gives [1, 4], and no level on gives an empty list.
     */
    public List<Integer> getStatusListValue() {
        List<Integer> statusList = new ArrayList<>();
        if (MyApp.getInstance().getFlashcardsNewLevel())
            statusList.add(1);
        if (MyApp.getInstance().getFlashcardsLearningLevel())
            statusList.add(2);
        if (MyApp.getInstance().getFlashcardsAdvancedLevel())
            statusList.add(3);
        if (MyApp.getInstance().getFlashcardsMasteredLevel())
            statusList.add(4);

         return statusList;
    }

    public List<String> getLetters() {
        return MyApp.getInstance().getFlashcardsLetters();
    }

    /**
     * Does not set newQuery or clear savedSQL, unlike the level and sort setters.
     */
    public void setLetters(List<String> value) {
        MyApp.getInstance().setFlashcardsLetters(value);
    }

    public boolean getLanguageUS() {
        return MyApp.getInstance().getFlashcardsLanguageUS();
    }

    public void setLanguageUS(boolean value) {
        MyApp.getInstance().setFlashcardsLanguageUS(value);
    }

    public int getCurrentCard() {
        return MyApp.getInstance().getFlashcardsCurrentCard();
    }

    /**
     * Stores the current card position without marking the query for rebuild.
     */
    public void setCurrentCard(int value) {
        MyApp.getInstance().setFlashcardsCurrentCard(value);
    }

    public boolean getIncludeSentences() {
        // Backed by the IncludeExamples setting in MyApp.
        return MyApp.getInstance().getFlashcardsIncludeExamples();
    }

    public void setIncludeSentences(boolean value) {
        // Sets newQuery but keeps savedSQL, as the other include setters and setSmallImages do.
        newQuery = true;
        MyApp.getInstance().setFlashcardsIncludeExamples(value);
    }

    public boolean getIncludeDefinition() {
        return MyApp.getInstance().getFlashcardsIncludeDefinition();
    }

    public void setIncludeDefinition(boolean value) {
        newQuery = true;
        MyApp.getInstance().setFlashcardsIncludeDefinition(value);
    }

    public boolean getIncludeNotes() {
        return MyApp.getInstance().getFlashcardsIncludeNotes();
    }

    public void setIncludeNotes(boolean value) {
        newQuery = true;
        MyApp.getInstance().setFlashcardsIncludeNotes(value);
    }

    public boolean getIncludeTranslation() {
        return MyApp.getInstance().getFlashcardsIncludeTranslation();
    }

    public void setIncludeTranslation(boolean value) {
        newQuery = true;
        MyApp.getInstance().setFlashcardsIncludeTranslation(value);
    }

    public boolean getSmallImages() {
        return MyApp.getInstance().getFlashcardsSmallImages();
    }

    public void setSmallImages(boolean value) {
        newQuery = true;
        MyApp.getInstance().setFlashcardsSmallImages(value);
    }

    public boolean getSpacedRepetition() {
        return MyApp.getInstance().getFlashcardsSpacedRepetition();
    }

    public void setSpacedRepetition(boolean value) {
        // Spaced repetition affects selection, so it clears savedSQL as well as setting newQuery.
        newQuery = true;
        savedSQL = "";
        MyApp.getInstance().setFlashcardsSpacedRepetition(value);
    }
}
