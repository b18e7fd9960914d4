/*
 * Stand-in for the web service that Main calls to translate (/translate_a/t) and to speak
 * (/translate_tts), which can't be reached from here. No real translation can be had: a small word
 * list gives translations, romanisations and dictionary entries, any other text comes back as it is,
 * and the speech is a body made from the language and the text. It listens on a loopback port and
 * is reached through the JVM's http.proxyHost and http.proxyPort settings, so Main's URLs stay as
 * they are written.
 */
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TranslateService {
    /** One meaning a row: its English part of speech, then language:word:romanisation. */
    private static final String[][] WORDS = {
        {"noun", "en:book:", "zh-CN:书:shū", "de:Buch:", "fr:livre:", "ja:本:hon", "ru:книга:kniga"},
        {"noun", "en:water:", "zh-CN:水:shuǐ", "de:Wasser:", "fr:eau:", "ja:水:mizu", "ru:вода:voda"},
        {"verb", "en:eat:", "zh-CN:吃:chī", "de:essen:", "fr:manger:", "ja:食べる:taberu", "ru:есть:yest'"},
    };

    /** The requests answered since the JVM started. */
    public static int requests;

    /** Starts the service on a free loopback port and sends the JVM's http requests to it. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/translate_a/t", exchange -> answer(exchange, translate(query(exchange))));
        server.createContext("/translate_tts", exchange -> {
            Map<String, String> query = query(exchange);
            answer(exchange, query.get("tl") + ":" + query.get("q"));
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** The sentence part, the dictionary part when the word list has the text, then the source language. */
    private static String translate(Map<String, String> query) {
        String text = query.get("text"), sl = query.get("sl");
        String[] source = {text, ""}, target = {text, ""};
        String partOfSpeech = null;
        for (String[] row : WORDS) {
            String[] from = entry(row, sl), to = entry(row, query.get("tl"));
            if (from != null && to != null && from[0].equalsIgnoreCase(text.trim())) {
                source = from;
                target = to;
                partOfSpeech = row[0];
            }
        }
        String answer = "[[[\"" + target[0] + "\",\"" + text + "\",\"" + target[1] + "\",\"" + source[1] + "\"]]";
        if (partOfSpeech != null) {
            answer += ",[[\"" + partOfSpeech + "\",[\"" + target[0] + "\"]]]";
        }
        return answer + ",\"" + sl + "\"]";
    }

    /** The word and its romanisation in a language, or null. */
    private static String[] entry(String[] row, String language) {
        for (String word : row) {
            if (word.startsWith(language + ":")) {
                return word.substring(language.length() + 1).split(":", -1);
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        requests++;
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    public static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
