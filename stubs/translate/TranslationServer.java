/*
 * Stand-in for the translation service HuffmanDecompress.getTranslation calls, which cannot be
 * reached here: a small HTTP server on 127.0.0.1 that answers GET /translate_a/single (the
 * parameters sl, tl and q) in the JSON shape the app parses, computed from glossary.txt beside
 * this file. The main translation is the glossary's first line for the word and target language;
 * each part of speech lists its translations with synonyms, rating and article. A word the
 * glossary lacks comes back untranslated. Point HuffmanDecompress.translateHost at url().
 */
package translate;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TranslationServer {
    private final HttpServer mServer;
    private final List<String[]> mGlossary = new ArrayList<>();

    public TranslationServer(File glossary) throws IOException {
        for (String line : Files.readAllLines(glossary.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) mGlossary.add(line.split("\\|", -1));
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/translate_a/single", exchange -> {
            Map<String, String> params = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] body = translate(params.get("q"), params.get("tl")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /** The glossary shipped with the project. */
    public static File glossary() {
        return new File("stubs/translate/glossary.txt");
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    String translate(String word, String target) {
        String main = word;
        Map<String, JSONArray[]> byPartOfSpeech = new LinkedHashMap<>();
        for (String[] line : mGlossary) {
            if (!line[0].equalsIgnoreCase(word) || !line[1].equals(target)) continue;
            if (byPartOfSpeech.isEmpty()) main = line[3];
            JSONArray[] group = byPartOfSpeech.get(line[2]);
            if (group == null) {
                group = new JSONArray[]{new JSONArray(), new JSONArray()};
                byPartOfSpeech.put(line[2], group);
            }
            JSONArray synonyms = new JSONArray();
            for (String synonym : line[6].split(",")) synonyms.put(synonym.trim());
            JSONArray detail = new JSONArray().put(line[3]).put(synonyms).put((Object) null)
                    .put((Object) Double.valueOf(line[5])).put(line[4]);
            group[0].put(line[3]);
            group[1].put(detail);
        }
        JSONArray dictionary = new JSONArray();
        for (Map.Entry<String, JSONArray[]> group : byPartOfSpeech.entrySet()) {
            dictionary.put(new JSONArray().put(group.getKey()).put(group.getValue()[0]).put(group.getValue()[1]));
        }
        JSONArray sentences = new JSONArray().put(new JSONArray().put(main).put(word));
        return new JSONArray().put(sentences).put(dictionary.length() == 0 ? (Object) null : dictionary).put("en").toString();
    }
}
