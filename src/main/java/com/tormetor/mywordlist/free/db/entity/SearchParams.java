/*
 * Holds the filter state for a word search together with the label arrays that the search options
 * are picked from. Each filter is a plain field with a setter. Two getters fold several flags into
 * the form a query needs: getFavoriteValue turns the favorite pair into a code of 0, 1 or 2, and
 * getStatusListValue turns the four level flags into status ids 1 to 4. resetWordSearchParams puts
 * the search filters back to their starting values but keeps the limit and visibility.
 */
package com.tormetor.mywordlist.free.db.entity;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Houses the search parameters and the option lists used by the searches
 */
public class SearchParams {

    public static final int MAX_FREQ = 500000;

    /**
     * The position in this array is the orderBy value. DictWordSearchViewModel sends 1 to name
     * descending, 2 and 3 to the frequency orders, and any other value to name ascending.
     */
    public static final String[] orderByDictArray = new String[]{
            "A-Z",
            "Z-A",
            "Most Common",
            "Least Common"
    };

    /**
     * The first four labels match orderByDictArray in the same positions, so index 0 to 3 means
     * the same order in both arrays.
     */
    public static final String[] orderByWordListArray = new String[]{
            "A-Z",
            "Z-A",
            "Most Common",
            "Least Common",
            "Date Added Asc.",
            "Date Added Desc.",
            "Last Viewed Asc.",
            "Last Viewed Desc.",
            "Modified Asc.",
            "Modified Desc.",
            "Most Views",
            "Least Views",
            "Mastered Asc.",
            "Mastered Desc.",
            "Total Views To Master Asc.",
            "Total Views To Master Desc."
    };

    /**
     * Index 0 is the "no level filter" choice, and indexes 1 to 4 line up with the statusId keys
     * in wordStatusIdList.
     */
    public static final String[] wordStatusIdOptionalArray = new String[]{
            "All Levels",
            "Level 1",
            "Level 2",
            "Level 3",
            "Mastered"
    };

    /**
     * The positions match the codes from getFavoriteValue: 0 all, 1 favorite, 2 not favorite.
     */
    public static final String[] favoriteArray = new String[]{
            "All",
            "Favorite",
            "Not Favorite"
    };

    public final static int LIMIT = 1000;

    private int orderBy;
    private int visibility;
    private String searchText;
    private int searchType;
    private boolean newChecked;
    private boolean learningChecked;
    private boolean advancedChecked;
    private boolean masteredChecked;
    private boolean favoriteChecked;
    private boolean notFavoriteChecked;
    private boolean andGroupChecked;
    private boolean spacedRepetitionChecked;
    private boolean notSpacedRepetitionChecked;

    public List<CheckedItemEntity> getCheckedListNames() {
        return checkedListNames;
    }

    public void setCheckedListNames(List<CheckedItemEntity> checkedListNames) {
        this.checkedListNames = checkedListNames;
    }

    /**
     * This list is public and also has a getter and setter. The constructor starts it empty, and a
     * reset swaps in a new empty list rather than clearing the old one.
     */
    public List<CheckedItemEntity> checkedListNames;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on it throws. The keys 1 to 4 are
     * the same status ids that getStatusListValue emits.
     */
    public final static List<KeyValueEntity> wordStatusIdList = Arrays.asList(new KeyValueEntity(1, "Level 1"),
            new KeyValueEntity(2, "Level 2"),
            new KeyValueEntity(3, "Level 3"),
            new KeyValueEntity(4, "Mastered"));

    /**
     * The limit is final and has no setter, so it stays the same for the object's whole life, even
     * after resetWordSearchParams.
     */
    private final int limit;

    /**
     * Only the text, type, order, limit, the four level flags and visibility are taken from the
     * arguments. The favorite, spaced-repetition and AND-group flags start false, and
     * checkedListNames starts as an empty list.
     */
    public SearchParams(Application mApplication, String searchText, int searchType, int orderBy,
                        int limit, boolean newChecked, boolean learningChecked, boolean advancedChecked,
                        boolean masteredChecked, String listName, int visibility) {

        this.searchText = searchText;
        this.searchType = searchType;
        this.orderBy = orderBy;
        this.limit = limit;
        this.newChecked = newChecked;
        this.learningChecked = learningChecked;
        this.advancedChecked = advancedChecked;
        this.masteredChecked = masteredChecked;
        this.visibility = visibility;
        checkedListNames = new ArrayList<>();
    }

    public String getSearchText() {
        return searchText;
    }

    //1 favorite
    //2 not favorite
    //0 all
    public int getFavoriteValue() {
        // Only one flag set alone selects a filter. With both set or both clear, the result is 0
        // (all); for example favorite=true and notFavorite=true gives 0.
        if (favoriteChecked && !notFavoriteChecked)
            return 1;
        else if (!favoriteChecked && notFavoriteChecked)
            return 2;
        else
            return 0;
    }

    public boolean getSpacedRepetitionCheckedValue() {
        return spacedRepetitionChecked;
    }

    public boolean getNotSpacedRepetitionCheckedValue() {
        return notSpacedRepetitionChecked;
    }

    public boolean getANDGroupChecked() {
        return andGroupChecked;
    }

    /**
     * Ids come out in ascending order, for example new and mastered checked gives [1, 4]. With no
     * flag set, the list is empty, not null.
     */
    public List<Integer> getStatusListValue() {
        List<Integer> statusList = new ArrayList<>();
        if (newChecked)
            statusList.add(1);
        if (learningChecked)
            statusList.add(2);
        if (advancedChecked)
            statusList.add(3);
        if (masteredChecked)
            statusList.add(4);
        return statusList;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public int getSearchType() {
        return searchType;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Visibility and limit are left as they were. A list obtained earlier from getCheckedListNames
     * keeps its contents, because a new list is assigned instead of the old one being cleared.
     */
    public void resetWordSearchParams() {
        setSearchText("");
        setOrderBy(0);
        setFavoriteChecked(false);
        setNotFavoriteChecked(false);
        setSpacedRepetitionChecked(false);
        setNotSpacedRepetitionChecked(false);
        setNewChecked(false);
        setLearningChecked(false);
        setAdvancedChecked(false);
        setMasteredChecked(false);
        setSearchType(0);
        setANDGroupChecked(false);
        setCheckedListNames(new ArrayList<>());
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setFavoriteChecked(boolean favoriteChecked) {
        this.favoriteChecked = favoriteChecked;
    }

    public void setNotFavoriteChecked(boolean notFavoriteChecked) {
        this.notFavoriteChecked = notFavoriteChecked;
    }

    public void setANDGroupChecked(boolean andGroupChecked) {
        this.andGroupChecked = andGroupChecked;
    }

    public void setSpacedRepetitionChecked(boolean spacedRepetitionChecked) {
        this.spacedRepetitionChecked = spacedRepetitionChecked;
    }

    public void setNotSpacedRepetitionChecked(boolean notSpacedRepetitionChecked) {
        this.notSpacedRepetitionChecked = notSpacedRepetitionChecked;
    }

    public void setNewChecked(boolean newChecked) {
        this.newChecked = newChecked;
    }

    public void setLearningChecked(boolean learningChecked) {
        this.learningChecked = learningChecked;
    }

    public void setAdvancedChecked(boolean advancedChecked) {
        this.advancedChecked = advancedChecked;
    }

    public void setMasteredChecked(boolean masteredChecked) {
        this.masteredChecked = masteredChecked;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
