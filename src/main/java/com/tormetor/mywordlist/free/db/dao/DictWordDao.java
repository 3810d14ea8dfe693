package com.tormetor.mywordlist.free.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.tormetor.mywordlist.free.db.entity.DictWordExtraEntity;

import java.util.List;

/**
 * Dictionary word search. Each row carries the level and id of the saved word of the same name,
 * or nulls when the word is not in the user's list. freq is a rank: lower is more common.
 */
@Dao
public interface DictWordDao {

    /**
     * Dictionary words that are not saved still appear, with null statusId and wordId. The join
     * matches names exactly.
     */
    @Query("select dict_words.id, dict_words.name, dict_words.freq, words.statusId, words.id as wordId " +
            "from dict_words left join words on words.name = dict_words.name " +
            "where dict_words.name like :likePattern order by dict_words.name limit :limit")
    LiveData<List<DictWordExtraEntity>> getDictWordsOrderByName(String likePattern, int limit);

    @Query("select dict_words.id, dict_words.name, dict_words.freq, words.statusId, words.id as wordId " +
            "from dict_words left join words on words.name = dict_words.name " +
            "where dict_words.name like :likePattern order by dict_words.name desc limit :limit")
    LiveData<List<DictWordExtraEntity>> getDictWordsOrderByNameDesc(String likePattern, int limit);

    /**
     * Lowest rank first, so the most common words come first. Words of equal rank come in no set
     * order.
     */
    @Query("select dict_words.id, dict_words.name, dict_words.freq, words.statusId, words.id as wordId " +
            "from dict_words left join words on words.name = dict_words.name " +
            "where dict_words.name like :likePattern order by dict_words.freq limit :limit")
    LiveData<List<DictWordExtraEntity>> getDictWordsOrderByFreq(String likePattern, int limit);

    /**
     * Highest rank first, so the rarest words lead.
     */
    @Query("select dict_words.id, dict_words.name, dict_words.freq, words.statusId, words.id as wordId " +
            "from dict_words left join words on words.name = dict_words.name " +
            "where dict_words.name like :likePattern order by dict_words.freq desc limit :limit")
    LiveData<List<DictWordExtraEntity>> getDictWordsOrderByFreqDesc(String likePattern, int limit);
}
