/*
 * Tests the word database engine on the dictionary files from TestStore: definitions in several
 * modes, sentence offsets into the s2.dat archive, and translations from a local
 * TranslationServer. setUp builds a new WordDB from four data files before each test. The
 * translation test points the static translate host at the local server and restores it in
 * finally, because the field is shared by every test.
 */
package com.tormetor.mywordlist.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvavia.HuffmanDecompress;
import com.ixvavia.TranslateEntity;
import com.ixvavia.WordInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.ZipFile;

import translate.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class DictionaryEngineTest {

    private WordDB wordDB;

    @Before
    public void setUp() throws Exception {
        wordDB = new WordDB(TestStore.file("defx2.dat").getPath(), TestStore.file("wordx2.dat").getPath(),
                TestStore.file("def2.dat").getPath(), TestStore.file("word2.dat").getPath());
    }

    @Test
    public void definitionModesShowSectionsSensesAndPronunciationWhenAsked() {
        // showPronunciation is a static flag read while a definition is built, so it must be set
        // before each getWordInfo call that depends on it.
        MyApp.showPronunciation = false;
        WordInfo cat = wordDB.getWordInfo("cat", 0);
        assertEquals("5", cat.frequency);
        assertTrue(cat.definition.contains("<b>noun</b>"));
        assertTrue(cat.definition.contains("1. A small domesticated animal"));
        assertTrue(cat.definition.contains("2. Any wild animal of the cat family"));
        assertTrue(cat.definition.contains("kitty, feline, puss"));
        assertFalse(cat.definition.contains("/kæt/"));

        MyApp.showPronunciation = true;
        String withPronunciation = wordDB.getWordInfo("cat", 0).definition;
        assertTrue(withPronunciation.contains("<b>pronunciation</b>") && withPronunciation.contains("IPA: /kæt/"));

        // Mode 1 gives plain text with no markup, and mode 3 leaves out the pronunciation even
        // with the flag on.
        String report = wordDB.getWordInfo("run", 1).definition;
        assertTrue(report.contains("verb"));
        assertTrue(report.contains("To move quickly on foot"));
        assertFalse(report.contains("<"));

        String card = wordDB.getWordInfo("dog", 3).definition;
        assertTrue(card.contains("<b>verb</b>"));
        assertTrue(card.contains("To follow someone closely"));
        assertFalse(card.contains("/dɒɡ/"));

        // Unknown words and a differently cased word both return null.
        assertNull(wordDB.getWordInfo("unicorn", 0));
        assertNull(wordDB.getWordInfo("Cat", 0));
    }

    @Test
    public void sentenceOffsetsLandOnTheWordsLines() throws Exception {
        WordInfo cat = wordDB.getWordInfo("cat", 0);
        // The loop below checks offsetBits - 1 offsets, here 3 lines, each expected to contain the
        // word cat.
        assertEquals(4, (int) cat.offsetBits);
        try (ZipFile zip = new ZipFile(TestStore.file("s2.dat"))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(zip.getInputStream(zip.entries().nextElement())));
            String line = "";
            for (int i = 0; i < cat.offsetBits - 1; i++) {
                // The first offset counts from the start of the file. Each later offset counts
                // from the start of the previous line, and the reader already stands past that
                // line and its newline. Example: a line at 10 with length 20 leaves the reader at
                // 31, so an offset of 40 skips 40 - 20 - 1 = 19 to reach 50.
                in.skip(i == 0 ? cat.offsets[i] : cat.offsets[i] - line.length() - 1);
                line = in.readLine();
                assertTrue(line, line.toLowerCase().matches(".*\\bcat\\b.*"));
            }
        }
    }

    @Test
    public void translationComesFromTheServerAndAnUnreachableServerIsANetworkError() throws Exception {
        TranslationServer server = new TranslationServer(TranslationServer.glossary());
        String realHost = HuffmanDecompress.translateHost;
        try {
            // Setting the static host sends getTranslation to the local server; the real value is
            // kept so finally can restore it.
            HuffmanDecompress.translateHost = server.url();
            List<TranslateEntity> house = wordDB.getTranslation("house", "en", "es");
            // The first entry is the main translation; later entries also carry part of speech,
            // article and synonyms.
            assertTrue(house.get(0).isMain);
            assertEquals("casa", house.get(0).word);
            assertEquals("casa", house.get(1).word);
            assertEquals("noun", house.get(1).partOfSpeech);
            assertEquals("la", house.get(1).article);
            assertEquals(List.of("house", "home"), house.get(1).synonyms);
            assertTrue(house.stream().anyMatch(t -> "verb".equals(t.partOfSpeech) && "alojar".equals(t.word)));

            // A word the server does not know comes back as one entry holding the word itself.
            List<TranslateEntity> unknown = wordDB.getTranslation("unicorn", "en", "es");
            assertEquals(1, unknown.size());
            assertEquals("unicorn", unknown.get(0).word);

            // Once the server stops, the request fails with the message asserted below; finally
            // stops it again in case the test failed earlier.
            server.stop();
            try {
                wordDB.getTranslation("house", "en", "es");
                fail();
            } catch (Exception e) {
                assertEquals("A network error occurred.", e.getMessage());
            }
        } finally {
            HuffmanDecompress.translateHost = realHost;
            server.stop();
        }
    }
}
