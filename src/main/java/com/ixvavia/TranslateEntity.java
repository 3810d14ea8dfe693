package com.ixvavia;

import java.util.ArrayList;
import java.util.List;

/**
 * One translation of a word: the main one (isMain), or one per part of speech with its synonyms
 * and rating. Its fields are also the format of the translations cached as JSON.
 */
public class TranslateEntity {
    public String word;
    public String partOfSpeech;
    public String article;
    public String transliteration;
    /**
     * Boxed, so a missing rating stays null instead of becoming 0.
     */
    public Double rating;
    public boolean isMain;
    /**
     * Starts as an empty list, so a newly built entity can take synonyms at once.
     */
    public List<String> synonyms = new ArrayList<>();
}
