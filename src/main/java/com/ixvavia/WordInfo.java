package com.ixvavia;

import java.io.Serializable;

/**
 * A dictionary entry as HuffmanDecompress.getWordInfo reads it: the formatted definition, the
 * frequency, and where the word's example sentences start in the sentence file (offsetBits - 1
 * offsets are set when offsetBits is 2 or more).
 */
public class WordInfo implements Serializable {
    public String word;
    public String frequency;
    public String definition;
    public int offset;
    public int[] offsets;
    /**
     * An Integer, so it may be null; unboxing it then throws NullPointerException.
     */
    public Integer offsetBits;
}
