/*
 * Looks up words in a Huffman-coded dictionary and renders their definitions, and also fetches
 * translations over HTTP. Each constructor reads a decoding trie from the head of the word payload
 * and from the head of the definition payload, records where the coded text begins, and opens two
 * parallel index files. getWordInfo binary-searches the 8-byte word index and decodes each probed
 * word with expandWord. On a match it reads the definition's start from the 4-byte index and
 * decodes it with expandDef, which splits off sentence offsets and passes the text to one of four
 * formatters. All lookups move the same open streams, so getWordInfo is synchronized and Close
 * ends their use. getTranslation builds a query, lets getSmartURL finish it, then parses the JSON
 * reply with readJson and sorts the entries.
 */
package com.ixvavia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An instance keeps its payload and index streams open for as long as it is used, and every lookup
 * reads through them, so Close is called once the last lookup is done.
 */
public class HuffmanDecompress {
    /**
     * Size of the sentence offset array each lookup allocates. An index count of n yields n-1
     * offsets, so the largest handled count, 6, fills indices 0 to 4.
     */
    private static int MAX_LINES = 5;
    /**
     * expandDef reads these codes as the first symbol of each definition segment, and
     * getPartOfSpeech turns each one into its header name. The formatters then key their special
     * handling on those names, such as pronunciation and synonyms.
     */
    private static final int CHAR_PRONUNCIATION=1;
    private static final int CHAR_NOUN=2;
    private static final int CHAR_PROPER_NOUN=3;
    private static final int CHAR_VERB=4;
    private static final int CHAR_ADJECTIVE=5;
    private static final int CHAR_ADVERB=6;
    private static final int CHAR_PRONOUN=7;
    private static final int CHAR_PREPOSITION=8;
    private static final int CHAR_CONJUNCTION=90; //Z
    private static final int CHAR_PREFIX=100; //d
    private static final int CHAR_SUFFIX=11;
    private static final int CHAR_INFIX=12;
    private static final int CHAR_CIRCUMFIX=130;
    private static final int CHAR_AFFIX=14;
    private static final int CHAR_INTERFIX=15;
    private static final int CHAR_INTERJECTION=16;
    private static final int CHAR_ACRONYM=17;
    private static final int CHAR_LETTER=18;
    private static final int CHAR_SYMBOL=19;
    private static final int CHAR_ABBREVIATION=20;
    private static final int CHAR_INITIALISM=21;
    private static final int CHAR_NUMBER=22;
    private static final int CHAR_PROVERB=23;
    private static final int CHAR_CONTRACTION=24;
    private static final int CHAR_DETERMINER=25;
    private static final int CHAR_NUMERAL=26;
    private static final int CHAR_PHRASE=27;
    private static final int CHAR_PREPOSITIONAL_PHRASE=28;
    private static final int CHAR_PARTICLE=29;
    private static final int CHAR_ARTICLE=30;
    private static final int CHAR_IDIOM=31;
    private static final int CHAR_ANTONYMS=32;
    private static final int CHAR_SYNONYMS=33;
    private static final int CHAR_OTHER=34;
    private static final int CHAR_MORE_SYNONYMS=35;
	/**
	 * The default constructor opens the word, definition and index files at these paths, and the
	 * four-argument constructor replaces those four. sentencesFilePath is kept by both and is read
	 * by printSentences.
	 */
	private String sentencesFilePath = "C:\\data\\sentences\\OUT\\sentences-out.txt";
    private String wordxFilePath = "C:\\CODE\\CompressFile\\output\\wordx1.dat";
	private String defxFilePath = "C:\\CODE\\CompressFile\\output\\defx1.dat";
	private String wordFilePath= "C:\\CODE\\CompressFile\\output\\word1.dat";
	private String defFilePath= "C:\\CODE\\CompressFile\\output\\def1.dat";
	private String defSortedFilePath = "C:\\CODE\\CompressFile\\output\\defsorted.txt";
	private String defInputFilePath = "C:\\CODE\\CompressFile\\input\\def.txt";	
	/**
	 * Charset used to turn decoded bytes into text in expandWord and expandDef, and to read the
	 * sentences file.
	 */
	private String defaultEncoding= "UTF-8";
	// The translation service. The real host is the default; runs and tests on this machine point
	// it at the stand-in server.
	public static String translateHost = "https://translate.googleapis.com";
	/**
	 * Word payload reader, its decoding trie and the bit offset just past the header. Each word's
	 * start bit from the index is passed to seek together with wordBeginPos.
	 */
	private RandomAccessSteamIn worddat;
    private Node root;
    private int wordBeginPos;
    /**
     * Same trio for definitions. A definition's start comes from the 4-byte defx entry, not from
     * the word index.
     */
    private RandomAccessSteamIn  defdat;
	private Node defroot;
    private int defBeginPos;
    /**
     * Fixed-size index files read by entry number. wordXdat holds 8-byte packed entries and
     * defXdat holds 4-byte definition starts, and entry i in one belongs to entry i in the other.
     */
    private RandomAccessFile wordXdat;
    private RandomAccessFile defXdat;
	private Node sentroot;
    private RandomAccessSteamIn sentdat;
	private int sentBeginPos;
	
	public HuffmanDecompress() throws IOException
	{ 
		try {
		worddat = new RandomAccessSteamIn();
		worddat.setFile(wordFilePath);

		// The trie is read in pre-order right after the file is set. The int after it is read only
		// to step past it, and the bit offset reached then is the origin for every later word
		// seek.
		root = readTrieRandom(worddat); 
		worddat.readInt();
		wordBeginPos = worddat.getBitOffset();

		defdat  = new RandomAccessSteamIn();
		defdat.setFile(defFilePath);
		defroot = readTrieRandom(defdat); 
		defdat.readInt();
		defBeginPos = defdat.getBitOffset();

		wordXdat = new RandomAccessFile(wordxFilePath,"r");
		defXdat =  new RandomAccessFile(defxFilePath,"r");

			}
		catch(Exception ex) {
					// The failure is printed and passed on as an IOException, so no half-built
					// object remains.
					ex.printStackTrace();
					throw new IOException(ex);
		}
	}
	
	/**
	 * Takes the paths in the order defx, wordx, def, word. They are stored before any file is
	 * opened because the opening steps read the fields, and sentencesFilePath keeps its default.
	 */
	public HuffmanDecompress(String defxFilePath1,String wordxFilePath1,String defFilePath1,String wordFilePath1) throws IOException
	{  
		try {
        defxFilePath = defxFilePath1;
        wordxFilePath = wordxFilePath1;
	    defFilePath = defFilePath1;
	    wordFilePath = wordFilePath1;

        worddat = new RandomAccessSteamIn();
        worddat.setFile(wordFilePath);
        
        root = readTrieRandom(worddat); 
        worddat.readInt();
        wordBeginPos = worddat.getBitOffset();
        
        defdat  = new RandomAccessSteamIn();
        defdat.setFile(defFilePath);
        defroot = readTrieRandom(defdat); 
        defdat.readInt();
        defBeginPos = defdat.getBitOffset();
        
        wordXdat = new RandomAccessFile(wordxFilePath,"r");
        defXdat =  new RandomAccessFile(defxFilePath,"r");
        
			}
		catch(Exception ex) {
					ex.printStackTrace();
					throw new IOException(ex);
		}
	}
   /**
    * Each stream is closed in its own try, so a failure closing one still lets the rest be closed,
    * and null fields are skipped. getWordInfo reads through these streams, so call this only after
    * the last lookup.
    */
   public void Close() {
	   try {
			if (worddat != null) worddat.close();
	    } catch (Exception ex) {	            	
	       ex.printStackTrace();
        }
	   try {
			if (defdat != null) defdat.close();
	    } catch (Exception ex) {	            	
	       ex.printStackTrace();
       }
	   try {
			if (wordXdat != null) wordXdat.close();
	    } catch (Exception ex) {	            	
	       ex.printStackTrace();
       }
	   try {
			if (defXdat != null) defXdat.close();
	    } catch (Exception ex) {	            	
	       ex.printStackTrace();
	   }
   }
	
	/**
	 * Builds the trie from a pre-order bit stream. A true bit is a leaf followed by its char; a
	 * false bit is an internal node followed by its left subtree and then its right. Java
	 * evaluates the two recursive arguments left to right, which is what puts the first subtree on
	 * the left. Example: false, true 'a', true 'b' gives a node with left 'a' and right 'b', so
	 * bit 0 decodes 'a' and bit 1 decodes 'b'.
	 */
	private Node readTrieRandom(RandomAccessSteamIn in)
	{
		// read in Huffman trie
		boolean isLeaf = in.readBoolean();
		if (isLeaf)
		{
			return new Node(in.readChar(), -1, null, null);
		}
		else
		{
			return new Node('\0', -1, readTrieRandom(in), readTrieRandom(in));
		}
	}
	
	/**
	 * Decodes exactly wordLen symbols after positioning bin with wordStartBit and beginPos. Each
	 * symbol walks from the root, going right on a true bit and left on a false one, until it
	 * reaches a leaf. Symbols are bytes, so wordLen counts encoded bytes, not characters: a word
	 * of two 2-byte UTF-8 characters has wordLen 4.
	 */
	public String expandWord( RandomAccessSteamIn  bin, Node      trieRnd, int        wordLen, int        wordStartBit,int        beginPos) throws IOException
	{
		byte[] expbytes  = new byte[wordLen];
		bin.seek(wordStartBit,beginPos);

		// use Huffman trie to decode text
		for (int i = 0; i < wordLen; i++)
		{
			Node x = trieRnd;
			while (!x.isLeaf())
			{
                boolean bit = bin.readBoolean();
				if (bit) x = x.right;
				else     x = x.left;
			}
			// Only the low 8 bits of the leaf char are kept. The bytes become text only after all
			// of them are read, so a multibyte character spread over several symbols comes out
			// whole.
			expbytes[i]=(byte) x.ch;
		}
		return new String(expbytes, defaultEncoding);
	}

	/**
	 * Decodes one definition record up to a newline symbol, expands its codes, splits off trailing
	 * sentence offsets and hands the text to the formatter chosen by mode. The first symbol, and
	 * the symbol after each tab, is a part-of-speech code written out as its name plus a tab, so
	 * the text alternates header, tab, segment, tab. Example: code 2, '#', 'x', tab, code 2, '#',
	 * 'y', newline comes out as noun, tab, #x, tab, noun, tab, #y, newline.
	 */
	public String expandDef( RandomAccessSteamIn  bin, Node      trieRnd, int        wordStartBit,int        beginPos,int   mode,int   sentOffsetBits,int[] sentOffsets,String word,boolean showPro) throws IOException
	{
        String defStr;
		bin.seek(wordStartBit,beginPos);

        ByteArrayOutputStream bss = new ByteArrayOutputStream();
        // Starting at a space makes the loop run at least once. The loop stops after the newline
        // symbol, which normally ends up in defStr, which is why the offset parsing below cuts one
        // extra char off the last number.
        char c=(char) 0x20;
		boolean firstChar=true;
        // use Huffman trie to decode text
		while (c != '\n')
		{
			Node x = trieRnd;
			while (!x.isLeaf())
			{
				boolean bit = bin.readBoolean();
				if (bit) x = x.right;
				else     x = x.left;
			}
			c = x.ch;
			if (firstChar) {
				bss.write(getPartOfSpeech(c).getBytes());
				firstChar=false;
			}
			else
				bss.write( new byte[]{(byte) x.ch} , 0, 1 );
			if (c == '\t') firstChar=true;
	    }
        defStr =bss.toString(defaultEncoding);
		try {
		    // sentOffsetBits is the offset count n from the index, and the record ends with n-1
		    // space-separated numbers, which are peeled off from the right. Example for 3: a tail
		    // of 'text 120 45' plus newline sets sentOffsets[1] to 45 and sentOffsets[0] to 120,
		    // and leaves defStr ending in 'text'. Counts 0, 1 and 7 parse nothing.
		    if (sentOffsetBits == 2) {
		    	int t= defStr.lastIndexOf(" ");
		    	sentOffsets[0]= Integer.valueOf(defStr.substring(t+1, defStr.length()-1));
		    	defStr = defStr.substring(0, t);
	        }
	        else if (sentOffsetBits == 3) {
		    	int t= defStr.lastIndexOf(" ");
		    	sentOffsets[1]= Integer.valueOf(defStr.substring(t+1, defStr.length()-1));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[0]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
	        }
	        else if (sentOffsetBits == 4) {
		    	int t= defStr.lastIndexOf(" ");
		    	sentOffsets[2]= Integer.valueOf(defStr.substring(t+1, defStr.length()-1));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[1]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[0]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
	        }
	        else if (sentOffsetBits == 5) {
		    	int t= defStr.lastIndexOf(" ");
		    	sentOffsets[3]= Integer.valueOf(defStr.substring(t+1, defStr.length()-1));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[2]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[1]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[0]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
	        }
	        else if (sentOffsetBits == 6) {
		    	int t= defStr.lastIndexOf(" ");
		    	sentOffsets[4]= Integer.valueOf(defStr.substring(t+1, defStr.length()-1));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[3]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);	  
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[2]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[1]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
		    	t= defStr.lastIndexOf(" ");
		    	sentOffsets[0]= Integer.valueOf(defStr.substring(t+1, defStr.length()));
		    	defStr = defStr.substring(0, t);
	        }
			} catch (Exception ex) {	            	
            // A bad number is only logged. defStr keeps whatever was already stripped, and unset
            // offsets keep their prior values, which are 0 for the array getWordInfo allocates.
            Logger.debug(ex.getMessage());
            Logger.debug("sentence");
		    Logger.debug(defStr);
        }
	

			// Modes 1, 2 and 3 pick the report, simple and flashcard formatters. Any other value
			// gives the full HTML view, the only one that uses showPro; only the flashcard form
			// uses word.
			switch (mode) {	
			case 1:
		           return formatDefinitionForReport(defStr);
			case 2:
		           return formatDefinitionSimple(defStr);
			case 3:
		           return formatDefinitionFlashcard(defStr,word);

			default:
		           return formatDefinition(defStr,showPro);
			}
	}
/**
 * Renders every segment as HTML. Each new header becomes a bold line, and the hash markers set
 * both numbering and margin: '#' is level 1 at 0px, '##' level 2 at 5px, '###' level 3 at 10px and
 * '####' level 4 at 15px. A ':' after the hashes marks an unnumbered line one step further in. A
 * numbered entry restarts the counters below it, so #a, ##b, ##c, #d, ##e are numbered 1, 1, 2, 2,
 * 1.
 */
private String formatDefinition(String defStr,boolean showPro) {
    String wordTab;
    String defSeg;
    String prevWordTab="";
    StringBuilder sbdef = new StringBuilder();
    int begPos=-1;
    int endPos=-1;
    boolean headerFmt=true;
    int poslCount=1;
    int nposLCount=1;
    int adjpistCount=1;
    int nposHCount=1;
    // indentation level of the last numbered definition (1 to 4)
    int indentLevel=1;

    while (true) {
        // Identarea
    	boolean addBrief=true;
        // Pairs are scanned as a header up to a tab, then a segment up to the next tab. begPos is
        // set to endPos+2 below, so this search starts three chars past the previous segment's
        // tab, skipping the next header's first two chars. Headers are therefore taken to be at
        // least two chars long.
        begPos= defStr.indexOf('\t',begPos+1);
        // No tab left means all pairs are done. Only here are the control chars U+0084 to U+0087
        // turned into italic and bold tags, once for the whole result.
        if (begPos == -1) {
            String tmp = sbdef.toString();
            tmp =tmp.replace("\u0084", "<i>");
            tmp =tmp.replace("\u0085", "</i>");
            tmp =tmp.replace("\u0086", "<b>");
            tmp =tmp.replace("\u0087", "</b>");           
           return  tmp;
        }
        // endPos is still the previous segment's end, -1 on the first pass, so the header runs
        // from the char after it up to the tab.
        wordTab = defStr.substring(endPos+1, begPos);
        endPos= defStr.indexOf('\t',begPos+1);
        // The last segment has no tab after it and runs to the end of the string.
        if (endPos <=0) {
            endPos = defStr.length();
        } 
        defSeg = defStr.substring(begPos+1,endPos);
        begPos=endPos+2;
        // A header change opens a new paragraph, except for the very first header, and restarts
        // all counters. Consecutive segments under the same header share one header line.
        if (!prevWordTab.equals(wordTab)) {
        	if (headerFmt) {
        		headerFmt =false;
        	}
            else {
            	sbdef.append("<p style='margin-left: 0px'>");
            }
        	
        	if(wordTab.equals("pronunciation") && !showPro) {
        		// if we do not want to show the pronunciation 
        	}
        	else {
        		sbdef.append("<b>");
				sbdef.append(wordTab);
        		sbdef.append("</b>");
        		sbdef.append("<br>");
        	}
            poslCount=1;
            nposLCount=1;
            adjpistCount=1;
            nposHCount=1;
        }
		// The checks go from the shortest prefix to longer ones, each excluding the longer forms.
		// For example '##:x' fails the '#', '#:', '#:*' and '##' tests before it matches '##:'.
		if (defSeg.startsWith("#") && (!defSeg.startsWith("##")) && (!defSeg.startsWith("#:"))) {
    		defSeg = defSeg.substring(1,defSeg.length());
			sbdef.append("<p style='margin-left: 0px'>");
			sbdef.append(poslCount);
			poslCount++;
		    sbdef.append(". ");
		    sbdef.append(defSeg);
          
			adjpistCount=1;
            nposHCount=1;
            nposLCount=1;
            indentLevel=1;
		} else if (defSeg.startsWith("#:") && (!defSeg.startsWith("#:*"))) {
			defSeg = defSeg.substring(2,defSeg.length());
    		sbdef.append("<p style='margin-left: 5px'>");
    		sbdef.append(defSeg);
		} else if (defSeg.startsWith("#:*")) {
			defSeg = defSeg.substring(3,defSeg.length());
    		sbdef.append("<p style='margin-left: 5px'>");
    		sbdef.append(defSeg);			
		} else if (defSeg.startsWith("##") && (!defSeg.startsWith("###")) && (!defSeg.startsWith("##:"))) {
    		defSeg = defSeg.substring(2,defSeg.length());
			sbdef.append("<p style='margin-left: 5px'>");
			sbdef.append(adjpistCount);
			adjpistCount++;
		    sbdef.append(". ");
		    sbdef.append(defSeg);
          
            nposHCount=1;
            nposLCount=1;
            indentLevel=2;
		} else if (defSeg.startsWith("##:") && (!defSeg.startsWith("##:*"))) {
			defSeg = defSeg.substring(3,defSeg.length());
    		sbdef.append("<p style='margin-left: 10px'>");
    		sbdef.append(defSeg);
		} else if (defSeg.startsWith("##:*")) {
			defSeg = defSeg.substring(4,defSeg.length());
    		sbdef.append("<p style='margin-left: 10px'>");
    		sbdef.append(defSeg);			
		} else if (defSeg.startsWith("###") && (!defSeg.startsWith("####")) && (!defSeg.startsWith("###:"))) {
    		defSeg = defSeg.substring(3,defSeg.length());
			sbdef.append("<p style='margin-left: 10px'>");
			sbdef.append(nposHCount);
			nposHCount++;
		    sbdef.append(". ");
		    sbdef.append(defSeg);
            nposLCount=1;
            indentLevel=3;
		} else if (defSeg.startsWith("###:") && (!defSeg.startsWith("###:*"))) {
			defSeg = defSeg.substring(4,defSeg.length());
    		sbdef.append("<p style='margin-left: 15px'>");
    		sbdef.append(defSeg);			
		} else if (defSeg.startsWith("###:*")) {
			defSeg = defSeg.substring(5,defSeg.length());
    		sbdef.append("<p style='margin-left: 15px'>");
    		sbdef.append(defSeg);			
		} else if (defSeg.startsWith("####") ) {
    		defSeg = defSeg.substring(4,defSeg.length());
    		sbdef.append("<p style='margin-left: 15px'>");
			sbdef.append(nposLCount);
			nposLCount++;
			sbdef.append(". ");
		    sbdef.append(defSeg);
            indentLevel=4;
		} else {
			// Unprefixed lines get the indentation of the last numbered definition. A "* " line
			// does not get the trailing <br>.
			if (wordTab.equals("pronunciation") && !showPro) {addBrief=false;}
			else {
			if (defSeg.startsWith("* ")) {
				addBrief=false;
				defSeg = defSeg.substring(2,defSeg.length());
			}
			else if (defSeg.startsWith("** ")) {
				addBrief=false; 
				sbdef.append("<p style='margin-left: 0px'>");
				defSeg = defSeg.substring(2,defSeg.length());
			}
			
			// indentLevel carries over from the last numbered entry, so a plain line after '###x'
			// gets the 10px margin. Before any numbered entry it is 1, which gives 0px.
			if (indentLevel == 1) 
				sbdef.append("<p style='margin-left: 0px'>");
			else if (indentLevel == 2) 
				sbdef.append("<p style='margin-left: 5px'>");
			else if (indentLevel == 3)  
				sbdef.append("<p style='margin-left: 10px'>");
			else if (indentLevel == 4)  
				sbdef.append("<p style='margin-left: 15px'>"); 
			sbdef.append(defSeg);
			}
		} 
		// Only '* ' lines, '** ' lines and hidden pronunciation lines go without the line break.
		if (addBrief) sbdef.append("<br>");
        prevWordTab =wordTab;
     } 
    }

/**
 * Plain-text form. Headers go on their own lines, indentation uses 0 to 3 tabs instead of margins,
 * each segment ends with a newline, and at most three level-1 definitions are kept per header. The
 * cap is checked before a segment is handled, so once the third '#' entry is written, every later
 * segment under that header is dropped, sub-entries included: #a, ##b, #c, #d, ##e keeps a, b, c
 * and d but not e.
 */
private String formatDefinitionForReport(String defStr) {
    String wordTab;
    String defSeg;
    StringBuilder sbdef = new StringBuilder();
    int begPos=-1;
    int endPos=-1;
    boolean headerFmt=true;
    int poslCount=1;
    int nposLCount=1;
    int adjpistCount=1;
    int nposHCount=1;
    // indentation level of the last numbered definition (1 to 4)
    int indentLevel=1;

    String prevWordTab="";
    int defshown=0;
    while (true) {
        // Identarea
        begPos= defStr.indexOf('\t',begPos+1);
        if (begPos == -1) break;
        
        wordTab = defStr.substring(endPos+1, begPos);
        endPos= defStr.indexOf('\t',begPos+1);
        if (endPos <=0) {
            endPos = defStr.length();
        } 
        defSeg = defStr.substring(begPos+1,endPos);
        begPos=endPos+2;
        // A header change writes the header on its own line and resets the numbering and the
        // three-definition cap.
        if (!prevWordTab.equals(wordTab)) {
        	if (headerFmt) headerFmt =false;
            else {
            	sbdef.append("");
            }
			sbdef.append(wordTab);
			sbdef.append("\n");
            poslCount=1;
            nposLCount=1;
            adjpistCount=1;
            nposHCount=1;
            defshown=0;
        }
        if (defshown < 3) {
        	// We are showing only 3 definitions
    		if (defSeg.startsWith("#") && (!defSeg.startsWith("##")) && (!defSeg.startsWith("#:"))) {
				defshown++;

	    		defSeg = defSeg.substring(1,defSeg.length());
				sbdef.append("");
				sbdef.append(poslCount);
				poslCount++;
	    		sbdef.append(". ");
			    sbdef.append(defSeg);
	          
				adjpistCount=1;
	            nposHCount=1;
	            nposLCount=1;
	            indentLevel=1;
			} else if (defSeg.startsWith("#:") && (!defSeg.startsWith("#:*"))) {
				defSeg = defSeg.substring(2,defSeg.length());
	    		sbdef.append("\t");
	    		sbdef.append(defSeg);
			} else if (defSeg.startsWith("#:*")) {
				defSeg = defSeg.substring(3,defSeg.length());
	    		sbdef.append("\t");
	    		sbdef.append(defSeg);			
			} else if (defSeg.startsWith("##") && (!defSeg.startsWith("###")) && (!defSeg.startsWith("##:"))) {
	    		defSeg = defSeg.substring(2,defSeg.length());
				sbdef.append("\t");
				sbdef.append(adjpistCount);
				adjpistCount++;
			    sbdef.append(". ");
			    sbdef.append(defSeg);
	          
	            nposHCount=1;
	            nposLCount=1;
	            indentLevel=2;
			} else if (defSeg.startsWith("##:") && (!defSeg.startsWith("##:*"))) {
				defSeg = defSeg.substring(3,defSeg.length());
	    		sbdef.append("\t\t");
	    		sbdef.append(defSeg);
			} else if (defSeg.startsWith("##:*")) {
				defSeg = defSeg.substring(4,defSeg.length());
				sbdef.append("\t\t");
	    		sbdef.append(defSeg);			
			} else if (defSeg.startsWith("###") && (!defSeg.startsWith("####")) && (!defSeg.startsWith("###:"))) {
	    		defSeg = defSeg.substring(3,defSeg.length());
				sbdef.append("\t\t");
				sbdef.append(nposHCount);
				nposHCount++;
				sbdef.append(". ");
			    sbdef.append(defSeg);
	            nposLCount=1;
	            indentLevel=3;
			} else if (defSeg.startsWith("###:") && (!defSeg.startsWith("###:*"))) {
				defSeg = defSeg.substring(4,defSeg.length());
	    		sbdef.append("\t\t\t");
	    		sbdef.append(defSeg);			
			} else if (defSeg.startsWith("###:*")) {
				defSeg = defSeg.substring(5,defSeg.length());
				sbdef.append("\t\t\t");
	    		sbdef.append(defSeg);			
			} else if (defSeg.startsWith("####") ) {
	    		defSeg = defSeg.substring(4,defSeg.length());
				sbdef.append("\t\t\t");
				sbdef.append(nposLCount);
				nposLCount++;
				sbdef.append(". ");
			    sbdef.append(defSeg);
	            indentLevel=4;
			} else {
				if (defSeg.startsWith("* ")) {
					// replace changes every '* ' in the segment, not only the leading one, into a
					// bullet and a space. The '** ' case below turns each asterisk into a bullet.
					defSeg = defSeg.replace("* ", "\u2022"+" ");
				}
				else if (defSeg.startsWith("** ")) {
					sbdef.append("");
					defSeg = defSeg.replace("*", "\u2022"+" ");
				}
				
				if (indentLevel == 1) 
					sbdef.append("");
				else if (indentLevel == 2) 
					sbdef.append("\t");
				else if (indentLevel == 3)  
					sbdef.append("\t\t");
				else if (indentLevel == 4)  
					sbdef.append("\t\t\t"); 
				sbdef.append(defSeg);
			} 
	     	sbdef.append("\n");
        }	
        prevWordTab =wordTab;
     } 
     String tmp = sbdef.toString();
     tmp =tmp.replace("\u0084", ""); // italic
     tmp =tmp.replace("\u0085", ""); // italic
     tmp =tmp.replace("\u0086", ""); // bold
     tmp =tmp.replace("\u0087", "");  // bold
     tmp =tmp.replace("\u0080", "");
     tmp =tmp.replace("\u0082", "");
     tmp =tmp.replace("\u0083", "");
     // Removes each tag together with whitespace between consecutive tags, so '<a> <b>x' becomes
     // 'x'.
     tmp = tmp.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", ""); // remove html
     return  tmp;
    }


/**
 * Plain definition list without examples. Formatting chars and HTML are stripped from each
 * segment, only numbered lines from level 1 to 3 are kept, each with a newline, and entries
 * starting with '(obsolete' are dropped without counting. Headers are wrapped in bold tags, except
 * pronunciation, synonyms, more synonyms and antonyms. Synonyms are collected apart and appended
 * only if no definition at all was written.
 */
private String formatDefinitionSimple(String defStr) {
    String wordTab;
    String defSeg;
    String prevWordTab="";
    StringBuilder sbdef = new StringBuilder();
    StringBuilder sbsyn = new StringBuilder();
    int begPos=-1;
    int endPos=-1;
    boolean headerFmt=true;
    int poslCount=1;
    int adjpistCount=1;
    int nposHCount=1;
    
    int defshown=0;
    boolean wrdNounF=false;
    while (true) {
    	boolean addBrief=true;
    	boolean newWordTab=false;
    	
        // Identarea
        begPos= defStr.indexOf('\t',begPos+1);
        if (begPos == -1) break;
        
        wordTab = defStr.substring(endPos+1, begPos);

        endPos= defStr.indexOf('\t',begPos+1);
        if (endPos <=0) {
            endPos = defStr.length();
        } 
        defSeg = defStr.substring(begPos+1,endPos);
        begPos=endPos+2;

        defSeg = defSeg.replace("\u0084", ""); // italic
        defSeg = defSeg.replace("\u0085", ""); // italic
        defSeg = defSeg.replace("\u0086", ""); // bold
        defSeg = defSeg.replace("\u0087", "");  // bold
        defSeg = defSeg.replace("\u0080", "");
        defSeg = defSeg.replace("\u0082", "");
        defSeg = defSeg.replace("\u0083", "");
        defSeg = defSeg.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", ""); // remove html
        

        if (!prevWordTab.equals(wordTab)) {
        	newWordTab=true;
        	if (headerFmt) headerFmt =false;
            else {
            	sbdef.append("");
            }
			if(wordTab.equals("pronunciation") || wordTab.equals("synonyms") || wordTab.equals("more synonyms") || wordTab.equals("antonyms")) {
	        	// no header for pronunciation, synonyms and antonyms
			}
			else {
	    		sbdef.append("<b>");
	    		sbdef.append(wordTab);
	    		sbdef.append("</b>");
	    		sbdef.append("\n");
			}
            poslCount=1;
            adjpistCount=1;
            nposHCount=1;
            defshown=0;
        }
		// Only the first segment after one of those four headers takes this branch, and of those
		// only synonyms text is kept. Later segments under such a header go to the branch below,
		// where unprefixed lines add nothing.
		if (newWordTab && (wordTab.equals("pronunciation") || wordTab.equals("synonyms") || wordTab.equals("more synonyms") || wordTab.equals("antonyms"))) {
        	// only synonyms are kept, to be shown after the definitions
			if (wordTab.equals("synonyms") || wordTab.equals("more synonyms")) {
				if (defSeg.startsWith("* ")) {
					defSeg = defSeg.replace("* ", "\u2022"+" ");
				}
				else if (defSeg.startsWith("** ")) {
					sbdef.append("");
					defSeg = defSeg.replace("*", "\u2022"+" ");
				}
				sbsyn.append(defSeg);
			}
		}
        else if (defshown < 3) {
    		if (defSeg.startsWith("#") && (!defSeg.startsWith("##")) && (!defSeg.startsWith("#:"))) {
    			if (!defSeg.startsWith("#(obsolete")) {
					defshown++;

		    		defSeg = defSeg.substring(1,defSeg.length());
					sbdef.append("");
					sbdef.append(poslCount);
					poslCount++;
		    		sbdef.append(". ");
				    sbdef.append(defSeg);
		          
					adjpistCount=1;
		            nposHCount=1;
		            wrdNounF=true;
    			}
    			else
    				addBrief=false;
			}
    		else if (defSeg.startsWith("#:") && (!defSeg.startsWith("#:*"))) {
				addBrief= false;
			}
    		else if (defSeg.startsWith("#:*")) {
				addBrief= false;
			}
    		else if (defSeg.startsWith("##") && (!defSeg.startsWith("###")) && (!defSeg.startsWith("##:"))) {
    			if (!defSeg.startsWith("##(obsolete")) {
                // indexOf('#', 1) finds the second hash, which for a '##' segment is at index 1,
                // so this drops the two marker chars.
                int s = defSeg.indexOf('#',1);
                defSeg = defSeg.substring(s+1,defSeg.length());
				sbdef.append("\t");
				sbdef.append(adjpistCount);
				adjpistCount++;
			    sbdef.append(". ");
			    sbdef.append(defSeg);
				
		        nposHCount=1;
		        wrdNounF=true;
			}
    			else 
    				addBrief= false;
			} else if (defSeg.startsWith("##:") && (!defSeg.startsWith("##:*"))) {
				addBrief=false;
			} else if (defSeg.startsWith("##:*")) {
				addBrief=false;			
			} else if (defSeg.startsWith("###") && (!defSeg.startsWith("####")) && (!defSeg.startsWith("###:"))) {
				if (!defSeg.startsWith("###(obsolete"))  {
					defSeg = defSeg.substring(3,defSeg.length());
					sbdef.append("\t\t");
					sbdef.append(nposHCount);
					nposHCount++;
					sbdef.append(". ");
				    sbdef.append(defSeg);
				    wrdNounF=true;
				}
				else
					addBrief= false;
			} else if (defSeg.startsWith("###:") && (!defSeg.startsWith("###:*"))) {
				addBrief=false;
			} else if (defSeg.startsWith("###:*")) {
				addBrief=false;
			} else if (defSeg.startsWith("####") ) {
				addBrief=false;
			} else {
				addBrief=false;
			} 
    		if (addBrief) 
		     	sbdef.append("\n");
        } // end of displaying words	
        prevWordTab =wordTab;
     } 
    // wrdNounF is set by any kept numbered line in any header group, so synonyms appear only for
    // records with no usable definition.
    if(!wrdNounF) {
       sbdef.append(sbsyn.toString());
    }
    // A bracketed part and any tabs right around it become one space: 'home [dated] house' becomes
    // 'home   house'.
    return sbdef.toString().replaceAll("\\t*\\[[^\\]]*\\]\\t*", " ");  //  remove [...] parts
    }

/**
 * HTML card text. Like the simple form, it keeps at most three level-1 definitions per header and
 * numbered lines down to level 3, skipping obsolete ones, but it uses paragraph margins and <br>
 * breaks. Synonyms are gathered from unprefixed lines under the synonyms headers as a comma list,
 * which is used only when no definition was kept. Whole-word matches of the looked-up word are
 * then wrapped in bold tags.
 */
private String formatDefinitionFlashcard(String defStr,String word) {
    String wordTab;
    String defSeg;
    String prevWordTab="";
    StringBuilder sbdef = new StringBuilder();
    StringBuilder sbsyn = new StringBuilder();
    int begPos=-1;
    int endPos=-1;
    boolean headerFmt=true;
    int poslCount=1;
    int adjpistCount=1;
    int nposHCount=1;

    int defshown=0;
    boolean wrdNounF=false;
    while (true) {
    	boolean addBrief=true;
    	boolean newWordTab=false;
    	
        // Identarea
        begPos= defStr.indexOf('\t',begPos+1);
        if (begPos == -1) break;

        wordTab = defStr.substring(endPos+1, begPos);

        endPos= defStr.indexOf('\t',begPos+1);
        if (endPos <=0) {
            endPos = defStr.length();
        } 
        defSeg = defStr.substring(begPos+1,endPos);
        begPos=endPos+2;

        defSeg = defSeg.replace("\u0084", "<i>");
        defSeg = defSeg.replace("\u0085", "</i>");
        defSeg = defSeg.replace("\u0086", "<b>");  // bold
        defSeg = defSeg.replace("\u0087", "</b>");  // bold
        
        defSeg = defSeg.replace("\u0080", "");
        defSeg = defSeg.replace("\u0082", "");
        defSeg = defSeg.replace("\u0083", "");
        defSeg = defSeg.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", ""); // remove html
        

        if (!prevWordTab.equals(wordTab)) {
        	newWordTab=true;
        	if (headerFmt) headerFmt =false;
            else {
            	sbdef.append("<p style='margin-left: 0px'>"); 
            }
			if(wordTab.equals("pronunciation") || wordTab.equals("synonyms") || wordTab.equals("more synonyms") || wordTab.equals("antonyms")) {
	        	// no header for pronunciation, synonyms and antonyms
			}
			else {
	    		sbdef.append("<b>");
	    		sbdef.append(wordTab);
	    		sbdef.append("</b>");
	    		sbdef.append("<br>"); 
			}

            poslCount=1;
            adjpistCount=1;
            nposHCount=1;
            defshown=0;
        }
		if (newWordTab && (wordTab.equals("pronunciation") ||wordTab.equals("antonyms")) ) {
    		// the first pronunciation or antonyms segment is not shown
        }
        else if (defshown < 3) {
    		if (defSeg.startsWith("#") && (!defSeg.startsWith("##")) && (!defSeg.startsWith("#:"))) {
    			if (!defSeg.startsWith("#(obsolete")) {
					defshown++;
	
		    		defSeg = defSeg.substring(1,defSeg.length());
					sbdef.append("<p style='margin-left: 0px'>");
					sbdef.append(poslCount);
					poslCount++;
					sbdef.append(". ");
				    sbdef.append(defSeg);
		          
					adjpistCount=1;
		            nposHCount=1;
		            wrdNounF=true;
    			}
    			else
    				addBrief=false;
			}
    		else if (defSeg.startsWith("#:") && (!defSeg.startsWith("#:*"))) {
				addBrief= false;
			}
    		else if (defSeg.startsWith("#:*")) {
				addBrief= false;
			}
    		else if (defSeg.startsWith("##") && (!defSeg.startsWith("###")) && (!defSeg.startsWith("##:"))) {
    			if (!defSeg.startsWith("##(obsolete")) {
            	defSeg = defSeg.substring(2,defSeg.length());
				sbdef.append("<p style='margin-left: 5px'>");
				sbdef.append(adjpistCount);
				adjpistCount++;
			    sbdef.append(". ");
			    sbdef.append(defSeg);
				
		        nposHCount=1;
		        wrdNounF=true;
			}
    			else
    				addBrief= false;
			} else if (defSeg.startsWith("##:") && (!defSeg.startsWith("##:*"))) {
				addBrief=false;
			} else if (defSeg.startsWith("##:*")) {
				addBrief=false;			
			} else if (defSeg.startsWith("###") && (!defSeg.startsWith("####")) && (!defSeg.startsWith("###:"))) {
				if (!defSeg.startsWith("###(obsolete"))  {
					defSeg = defSeg.substring(3,defSeg.length());
					sbdef.append("<p style='margin-left: 10px'>");
					sbdef.append(nposHCount);
					nposHCount++;
					sbdef.append(". ");
				    sbdef.append(defSeg);
				    wrdNounF=true;
				}
				else
					addBrief= false;
			} else if (defSeg.startsWith("###:") && (!defSeg.startsWith("###:*"))) {
				addBrief=false;
			} else if (defSeg.startsWith("###:*")) {
				addBrief=false;
			} else if (defSeg.startsWith("####") ) {
				addBrief=false;
			} else {
				addBrief=false;
				// Each synonym line loses a leading '* ', 'v: ' or 'n: ' and gets ', ' appended,
				// and other lines are kept only when longer than one char. The first synonyms
				// segment also arrives here, since only pronunciation and antonyms are skipped
				// above.
				if (wordTab.equals("synonyms") || wordTab.equals("more synonyms")) {
					if (defSeg.startsWith("* ")) {
						defSeg = defSeg.substring(2,defSeg.length());
						sbsyn.append(defSeg+", ");
					}
					else if (defSeg.startsWith("v: ") || defSeg.startsWith("n: ")) {
						defSeg = defSeg.substring(3,defSeg.length());
						sbsyn.append(defSeg+", ");
					}
					else if (defSeg.length()>1)
						sbsyn.append(defSeg +", ");
				}
			} 
    		if (addBrief) 
    			sbdef.append("<br>");				
        } // end of displaying words	
         prevWordTab =wordTab;
     } 
	String defvf="";
    if(!wrdNounF) {
    	defvf=sbsyn.toString();
    	// Trailing separators are trimmed in a loop, so 'a, b, ' becomes 'a, b'.
    	while(defvf.endsWith(", ")) {
    		defvf = defvf.substring(0,defvf.length()-2);
    	}
       sbdef.append(defvf);
    }
    
    defvf = sbdef.toString().replaceAll("\\t*\\[[^\\]]*\\]\\t*", " ");
    // Pattern.quote and Matcher.quoteReplacement make the word match and insert literally, even
    // with chars such as '.' or '$'. The \b limits matches to whole words, so for 'art' the text
    // 'art and party' bolds only the first 'art'.
    defvf = defvf.replaceAll("\\b"+Pattern.quote(word)+"\\b", "<b>" + Matcher.quoteReplacement(word) + "</b>");
    return  defvf;
    }

	/**
	 * Maps a code to its header name and always appends a tab, which supplies the tab the
	 * formatters split on. An unknown code gives just the tab, that is an empty header; for
	 * example code 4 gives 'verb' plus a tab.
	 */
	private String getPartOfSpeech(char param)
	{
	    String POS;
	    POS ="";
	    if (param == CHAR_NOUN) POS="noun";
	    else if (param == CHAR_VERB) POS="verb";
	    else if (param == CHAR_ADJECTIVE) POS="adjective";
	    else if (param == CHAR_ADVERB) POS="adverb";
	    else if (param == CHAR_PRONUNCIATION) POS="pronunciation";
	    else if (param == CHAR_PROPER_NOUN) POS="proper noun";
	    else if (param == CHAR_PRONOUN) POS="pronoun";
	    else if (param == CHAR_PREPOSITION) POS="preposition";
	    else if (param == CHAR_CONJUNCTION) POS="conjunction";
	    else if (param == CHAR_PREFIX) POS="prefix";
	    else if (param == CHAR_SUFFIX) POS="suffix";
	    else if (param == CHAR_INFIX) POS="infix";
	    else if (param == CHAR_CIRCUMFIX) POS="circumfix";
	    else if (param == CHAR_AFFIX) POS="affix";
	    else if (param == CHAR_INTERFIX) POS="interfix";
	    else if (param == CHAR_INTERJECTION) POS="interjection";
	    else if (param == CHAR_ACRONYM) POS="acronym";
	    else if (param == CHAR_LETTER) POS="letter";
	    else if (param == CHAR_SYMBOL) POS="symbol";
	    else if (param == CHAR_ABBREVIATION) POS="abbreviation";
	    else if (param == CHAR_INITIALISM) POS="initialism";
	    else if (param == CHAR_NUMBER) POS="number";
	    else if (param == CHAR_PROVERB) POS="proverb";
	    else if (param == CHAR_CONTRACTION) POS="contraction";
	    else if (param == CHAR_DETERMINER) POS="determiner";
	    else if (param == CHAR_NUMERAL) POS="numeral";
	    else if (param == CHAR_PHRASE) POS="phrase";
	    else if (param == CHAR_PREPOSITIONAL_PHRASE) POS="prepositional phrase";
	    else if (param == CHAR_PARTICLE) POS="particle";
	    else if (param == CHAR_ARTICLE) POS="article";
	    else if (param == CHAR_IDIOM) POS="idiom";
	    else if (param == CHAR_ANTONYMS) POS="antonyms";
	    else if (param == CHAR_SYNONYMS) POS="synonyms";
	    else if (param == CHAR_OTHER) POS="other";
	    else if (param == CHAR_MORE_SYNONYMS) POS="more synonyms";

		return (POS+"\t");
	}


	// Synchronized: the lookup moves the shared file cursors, and flashcards look words up from two
	// threads at once.
	public synchronized WordInfo getWordInfo(final String word,int mode,boolean showPro) {
        // Binary search over the word index, which must be sorted in the String.compareTo order
        // used here; each probe decodes the candidate word from the payload. Not found and any
        // IOException both return null. The probe count is at most floor(log2 n)+1, so 10 for 1000
        // entries.
        boolean found = false;
        int[] sentOffsets=new int[MAX_LINES];
        int freq=0;
        int  wordOffset=0,sentOffsetBits =0 ,countEntriesSearched=0;
        String wordDef="";
		try {
	        // Each entry is 8 bytes, so the entry count is the file length divided by 8. An empty
	        // index gives hi = -1 and no probe.
	        int lo = 0, hi = (int)(wordXdat.length()/8) - 1;
	        while (lo <= hi) {
	            wordOffset = lo + (hi - lo) / 2;
	            wordXdat.seek(wordOffset*8);
	            long binOffset = wordXdat.readLong();
	            // Each 8-byte index entry packs several fields. Bits 45-51 hold the word length in
	            // bytes (0 to 127). Bits 19-44 hold the word's start bit in the payload. Bits 3-18
	            // hold the frequency. Bits 0-2 hold the sentence offset count. Example: length 5,
	            // start bit 1000, freq 42, count 3 gives (5<<45)|(1000<<19)|(42<<3)|3.
	            final String guess = this.expandWord(worddat, root,(int) ((binOffset & 0xfe00000000000L) >> 45),(int) ((binOffset & 0x1ffffff80000L) >> 19),this.wordBeginPos);
	            countEntriesSearched++;
	            if (word.compareTo(guess) < 0) {
	                hi = wordOffset - 1;
	            } else if (word.compareTo(guess) == 0) {
	                // The definition index has 4-byte entries in the same order as the word index,
	                // so the same entry number locates this word's definition start bit.
	                defXdat.seek(wordOffset*4);
	                int sentOffset=defXdat.readInt();
	                int sentOffsetLen=	(int)(binOffset & 7);
	                wordDef = this.expandDef(defdat,defroot,sentOffset,defBeginPos,mode,sentOffsetLen,sentOffsets,word,showPro);
	                freq = (int)((binOffset >> 3) & 0xffffL);
	                sentOffsetBits =sentOffsetLen;
	                found = true;
	                break;
	            } else {
	                lo = wordOffset + 1;
	            }
	        }
			}
		catch(IOException ex) { return null;}
	     
	        if (found) {
	        	WordInfo wnext = new WordInfo();
	        	wnext.word= word;
	        	wnext.frequency= String.valueOf(freq);
	        	wnext.definition=wordDef;
	        	wnext.offset=wordOffset;
	        	// The caller gets the array itself; printSentences reads its first offsetBits-1
	        	// entries.
	        	wnext.offsets=sentOffsets;
	        	wnext.offsetBits=sentOffsetBits;
	        	Logger.debug("HUFDEC-found: "+word+" : "+String.valueOf(countEntriesSearched) + " freq : "+wnext.frequency);
	        	Logger.debug("\ndef:\n"+wordDef+"\n");
	        	return wnext;
	        }
	        else {
	        	Logger.debug("HUFDEC-notfound: "+word+" : "+String.valueOf(countEntriesSearched));
	        	return null;
	        }
	}
	
	/**
	 * The first offset is a character position; each later one counts from the start of the
	 * previous example line, as the word page and the flash cards read them. After each readLine,
	 * the skip is taken relative to the end of that line, and the -1 accounts for a one-character
	 * line terminator.
	 */
	public void printSentences(WordInfo word) {
		try {
		String tmp = word.word;
    	// The file is opened anew on each call, so the first skip starts from the beginning of the
    	// text.
    	final BufferedReader in = new BufferedReader( new InputStreamReader( new FileInputStream(sentencesFilePath), defaultEncoding ) );
        
        String line = "";
        // Fewer than two entries means there are no example lines; with n entries, n-1 lines are
        // read and logged.
        if (word.offsetBits.intValue() >= 2) {
        	tmp.replace('-', ' ');
                int j=word.offsetBits.intValue()-1;
      	        for (int i=0; i<j; i++) {

                    int offset=word.offsets[i];
                	if (i > 0) {
        	            // Example: offsets 120 and 45 with a first line of 30 chars. The first
        	            // skip reaches 120, and reading 30 chars plus the terminator reaches 151;
        	            // this skip of 45-30-1=14 then reaches 165, which is 120+45.
        	            in.skip(offset - line.length()-1);
                	}
                	else {
        	            in.skip(offset);
                	}
	                
	                line = in.readLine();
	                if (line != null) {
	                	Logger.debug(line);
	                }
		        }
     	       Logger.debug("\n\n");
        	}
        in.close();
		}
        catch (Exception ex) {
        	Logger.debug(ex.getMessage());
        }

	}
    
	/**
	 * Moves the element at index item to the front, shifting the ones before it back by one: [a,
	 * b, c] with item 2 becomes [c, a, b]. remove runs before add, so an index out of range throws
	 * before the list changes.
	 */
	public static <T> void setTopItem(List<T> array, int item) {
  	    array.add(0, array.remove(item));
	}
    
/**
 * Builds a query for the translate endpoint under translateHost, reads the whole JSON reply,
 * parses it with readJson, sorts the entries and logs a text rendering before returning them. The
 * format string leaves markers ZZ0 to ZZ9 after the values, and getSmartURL must run before the
 * URL is opened so that none remain. A malformed URL only logs and returns the empty list, a
 * network failure becomes a plain Exception, and any other failure is rethrown.
 */
public static List<TranslateEntity> getTranslation(String source, String from, String to)  throws Exception {
    List<TranslateEntity> results = new ArrayList<TranslateEntity>();
    // encode the query
    try {
        // Each value is percent-encoded on its own before going into the query, so '&' in the text
        // becomes %26 and a space becomes '+'.
        String sourceEnc = URLEncoder.encode(source,"UTF-8");
        String fromEnc = URLEncoder.encode(from,"UTF-8");
        String toEnc = URLEncoder.encode(to,"UTF-8");

        String inlineUrl = String.format(
                "client=%sZZ0&sl=%sZZ1&tl=%sZZ2&dt=%sZZ3&dt=%sZZ4&dt=%sZZ5&ie=%sZZ6&oe=%sZZ7ZZ8ZZ9&q=%s",
                URLEncoder.encode("gtx","UTF-8"),
                fromEnc,
                toEnc,
                URLEncoder.encode("bd","UTF-8"),
                URLEncoder.encode("t","UTF-8"),
                URLEncoder.encode("rm","UTF-8"),
                URLEncoder.encode("UTF-8","UTF-8"),
                URLEncoder.encode("UTF-8","UTF-8"),
                sourceEnc
        );
        inlineUrl  = getSmartURL( inlineUrl);
        System.setProperty("http.agent", "Chrome");

        URLConnection urlConn = new URL(translateHost + "/translate_a/single?" + inlineUrl).openConnection();
        Logger.debug("getSmartURL "+urlConn.getURL());
        
        urlConn.setConnectTimeout(5000);
        urlConn.setRequestProperty("Accept-Charset", "UTF-8");
        InputStream is = urlConn.getInputStream();
        try (Scanner scanner = new Scanner(is)) {
        	// The \A delimiter makes next() return the whole reply as one token. An empty reply
        	// throws NoSuchElementException, which the last catch rethrows.
        	String result = scanner.useDelimiter("\\A").next();
        	results = readJson(result);
        	
        	// Puts the main entry first, then higher ratings first, then parts of speech
        	// alphabetically; ratings 0.4 and 0.9 put the 0.9 entry ahead.
        	Collections.sort(results, new Comparator<TranslateEntity>() {
        	    @Override
        	    public int compare(TranslateEntity t1, TranslateEntity t2) {
        	    		if (t1.isMain == true) return -1;
        	    		if (t2.isMain == true) return 1;
                    	int cmp = t2.rating.compareTo(t1.rating);
                    	if (cmp==0) {
                  	       cmp = t1.partOfSpeech.compareTo(t2.partOfSpeech);
                    	}
                        return cmp;
        	    }
        	});
        	
        	// This rendering is only logged; the caller gets the sorted list.
        	StringBuilder sb = new StringBuilder();
        	for (int t=0;t < results.size();t++) {
        	    TranslateEntity result1 = results.get(t);
	           	sb.append("\n");
            	if (result1.article!=null && result1.article.equals("") == false) {
               	   sb.append(result1.article);
	           	   sb.append(" ");
            	}
            	sb.append(result1.word);
            	if (result1.partOfSpeech!=null && result1.partOfSpeech.equals("") == false) {
            		sb.append(" "+result1.partOfSpeech);
            	}
            	if (result1.transliteration!=null && result1.transliteration.equals("") == false) {
            		sb.append("\n"+"transliteration "+result1.transliteration+" ");
            	}
        		sb.append("\n");
        	    for (int u=0;u < result1.synonyms.size();u++) {
        		   sb.append(result1.synonyms.get(u));
        		   if (u != result1.synonyms.size()-1)
        		      sb.append(", ");
        		}
        	}
        	Logger.debug(sb.toString());
        }
    } catch (MalformedURLException e) {
        Logger.debug(e.getMessage());
    } catch (IOException ex) { 
    	Logger.debug(ex.getMessage());
    	throw new Exception("A network error occurred.");
    } catch (Exception e) {
        // A reply that cannot be read or sorted is a failure, not an empty translation.
        Logger.debug(e.getMessage());
        throw e;
    }
    return results;
}

/**
 * Reads the reply as nested arrays. Element 0 gives the main entry: its first inner array holds
 * the translated text at index 0, and its second holds a transliteration at index 2. Element 1,
 * when present, holds groups of part of speech, word list and detail list, and each word becomes
 * an entry with that part of speech. The word's detail array supplies the rating at index 3, the
 * article at index 4 and synonyms at index 1, with 0.0 and null when missing. A value of an
 * unexpected type raises JSONException to the caller.
 */
private static List<TranslateEntity> readJson(String result) throws JSONException {
    List<TranslateEntity> gtrList = new ArrayList<TranslateEntity>();
    Logger.debug(result);
    JSONArray array1=null;
    JSONArray array2 = null;
    
    JSONArray rootJarray = new JSONArray(result);
    if (rootJarray.length() > 0) {
        TranslateEntity gtr1 = new TranslateEntity();
        array1 = rootJarray.getJSONArray(0);
        if (array1.length() > 0) {
        	if (array1.isNull(0) == false) {  
        		if (array1.isNull(0) == false) {
         		    array2 = array1.getJSONArray(0);
                	if (array2.length() > 0) {
                		if (array2.isNull(0) == false)
                			gtr1.word = array2.getString(0);
                	}
        		}
        	}
            if (array1.isNull(1) == false) {
            	array2 = array1.getJSONArray(1);
            	if (array2.length()>0) {
            		if (array2.isNull(2) == false)
                        gtr1.transliteration=array2.getString(2);
            	}
            }
        	// The main entry is added whenever element 0 is non-empty, even if no text was found
        	// in it.
        	gtr1.isMain = true;
            gtrList.add(gtr1);
        }
    }
    if (rootJarray.length() > 1) {
        if (rootJarray.isNull(1) == false) {
            JSONArray sourceArray = rootJarray.getJSONArray(1);
            for (int i = 0; i < sourceArray.length(); i++) {
            	if(sourceArray.isNull(i) == false) {                	
                	JSONArray sourceArrayInner = sourceArray.getJSONArray(i);
                	String t1;
                    if (sourceArrayInner.isNull(0) == false) 
                        t1 = (sourceArrayInner.getString(0));
                    else
                    	t1 = null;
                    
                    // The word list and detail list are read in step, so detail u belongs to word
                    // u.
                    if (sourceArrayInner.isNull(1) == false && sourceArrayInner.isNull(2) == false) {
                    	
                    	JSONArray synonyms = sourceArrayInner.getJSONArray(1);
                    	JSONArray lsynonyms = sourceArrayInner.getJSONArray(2);
                        
                        for (int u = 0; u < synonyms.length(); u++) {
                    		if (synonyms.isNull(u) == false) {
                            	TranslateEntity gtr1 = new TranslateEntity();
                     	        gtr1.partOfSpeech = t1;
                                    if (synonyms.isNull(u) == false) {
                                       gtr1.word = synonyms.getString(u);
                                       if (lsynonyms.isNull(u) == false) {
                                           JSONArray l3array = lsynonyms.getJSONArray(u);
                                    	   if (l3array.length() > 3) {
                                       	    if (l3array.isNull(3) == true)
                                       	    	gtr1.rating=0.0D;
                                       	    else
                                    	       gtr1.rating=l3array.getDouble(3);
                                    	   }
                                    	   else gtr1.rating=0.0D;
                                    	   if (l3array.length() > 4) {
                                       	    if (l3array.isNull(4) == true)
                                       	    	gtr1.article=null;
                                       	    else
                                       	        gtr1.article=l3array.getString(4);
                                    	   }
                                    	   else gtr1.article=null;
                                           if (l3array.isNull(1) == false) {
                                               JSONArray array3 = l3array.getJSONArray(1);
                                               for (int t = 0; t < array3.length(); t++) {
                                                   String syn = array3.getString(t);
                                                   gtr1.synonyms.add(syn);
                                               }
                                           }
                                       }
                                       // Entries whose word is empty are not added.
                                       if (gtr1.word != null & (gtr1.word.isEmpty() == false)) 
                                       	
                                           gtrList.add(gtr1);

                                    }
                            }
                        } //for
                    }
            }
        }
        }
    }
    return gtrList;
}

/**
 * Draws count chars from a 35-char alphabet. nextFloat is below 1, so the index runs from 0 to 34
 * and stays in range, and a count of 0 or less gives an empty string.
 */
public static String randomString(int count){
	StringBuilder sb = new StringBuilder();
    Random r = new Random();
    while(sb.length() < count){ // length of the random string.
        sb.append("abcefghijklmnopqrstuvwxyz0123456789".charAt(((int) (r.nextFloat() * 35))));
    }
    return sb.toString();
}

/**
 * Picks one of the ten markers at random and replaces it with '&', 3 random chars, '=' and 0 to 9
 * random chars, then deletes the other nine. Example: with marker 1 and size 4, 'sl=enZZ1&tl='
 * becomes, say, 'sl=en&k3x=a9bq&tl='. ZZ7, ZZ8 and ZZ9 sit together, so any of those three places
 * the parameter between oe and q.
 */
public static String getSmartURL(String inlineUrl) {
	int i = 10;
	int queryType;
	int szQuery;
	Random r = new Random();
	 
	queryType = r.nextInt(i - 0) + 0;
	new Random();
	// szQuery runs from 0 to 9, so the added value may be empty, as in '&abc='.
	szQuery  = r.nextInt(10 - 0) + 0;
	
	switch(queryType){
		case 0:  
			inlineUrl = inlineUrl.replace("ZZ0", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ1", "").replace("ZZ2", "").replace("ZZ3", "").replace("ZZ4", "").replace("ZZ5", "").replace("ZZ6", "").replace("ZZ7", "").replace("ZZ8", "").replace("ZZ9", "");
			break;
		case 1:	 
			inlineUrl = inlineUrl.replace("ZZ1", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ2", "").replace("ZZ3", "").replace("ZZ4", "").replace("ZZ5", "").replace("ZZ6", "").replace("ZZ7", "").replace("ZZ8", "").replace("ZZ9", "");
			break;
		case 2:	 
			inlineUrl = inlineUrl.replace("ZZ2", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ1", "").replace("ZZ3", "").replace("ZZ4", "").replace("ZZ5", "").replace("ZZ6", "").replace("ZZ7", "").replace("ZZ8", "").replace("ZZ9", "");
			break;
		case 3:	 
			inlineUrl = inlineUrl.replace("ZZ3", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ2", "").replace("ZZ1", "").replace("ZZ4", "").replace("ZZ5", "").replace("ZZ6", "").replace("ZZ7", "").replace("ZZ8", "").replace("ZZ9", "");
			break;
		case 4:	 
		    inlineUrl = inlineUrl.replace("ZZ4", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ2", "").replace("ZZ1", "").replace("ZZ3", "").replace("ZZ5", "").replace("ZZ6", "").replace("ZZ7", "").replace("ZZ8", "").replace("ZZ9", "");
			break;
		case 5:	 
			inlineUrl = inlineUrl.replace("ZZ5", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ2", "").replace("ZZ1", "").replace("ZZ3", "").replace("ZZ4", "").replace("ZZ6", "").replace("ZZ7", "").replace("ZZ8", "").replace("ZZ9", "");
			break;
		case 6:	 
			inlineUrl = inlineUrl.replace("ZZ6", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ2", "").replace("ZZ1", "").replace("ZZ3", "").replace("ZZ5", "").replace("ZZ4", "").replace("ZZ7", "").replace("ZZ8", "").replace("ZZ9", "");
			break;
		case 7:	 
			inlineUrl = inlineUrl.replace("ZZ7", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ2", "").replace("ZZ1", "").replace("ZZ3", "").replace("ZZ5", "").replace("ZZ4", "").replace("ZZ6", "").replace("ZZ8", "").replace("ZZ9", "");
			break;
		case 8:   
			inlineUrl = inlineUrl.replace("ZZ8", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ2", "").replace("ZZ1", "").replace("ZZ3", "").replace("ZZ5", "").replace("ZZ4", "").replace("ZZ7", "").replace("ZZ6", "").replace("ZZ9", "");
			break;
		case 9:	 
			inlineUrl = inlineUrl.replace("ZZ9", "&"+randomString(3)+"="+randomString(szQuery)).replace("ZZ0", "").replace("ZZ2", "").replace("ZZ1", "").replace("ZZ3", "").replace("ZZ5", "").replace("ZZ4", "").replace("ZZ7", "").replace("ZZ8", "").replace("ZZ6", "");
			break;
	}

	return inlineUrl;
}

    /**
     * Opens the dictionary with the default paths, makes one translation request and closes the
     * streams. A failed request is only logged, so Close still runs.
     */
    public static void main(String[] args) throws Exception {
    	HuffmanDecompress hd = new HuffmanDecompress();
         
    	try {
    		HuffmanDecompress.getTranslation("house","en","hi");
    	}
    	catch (Exception ex) {
            Logger.debug(ex.getMessage());
    	}
      hd.Close();
    }

    /**
     * Trie node created here only by readTrieRandom, which sets freq to -1. Internal nodes carry
     * '\0' and two children, leaves carry a char and no children, so isLeaf is true exactly for
     * leaves. As an inner class, each node holds a reference to its HuffmanDecompress.
     */
    private class Node implements Comparable<Node>
    {

        // a Huffman tree node
        private final char ch;
        private final int freq;
        private final Node left, right;

        Node(char ch, int freq, Node left, Node right)
        {
            this.ch = ch;
            this.freq = freq;
            this.left = left;
            this.right = right;
        }

        // is the node a leaf node?
        private boolean isLeaf()
        {
            return (left == null) && (right == null);
        }

        // compare, based on frequency
        @Override
        public int compareTo(Node that)
        {
            return this.freq - that.freq;
        }
    }

}
