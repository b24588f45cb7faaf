// Replacements for the app's outside servers in this project (content, promote, look-up, source page, word sync).
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacements for the outside servers the app calls (content, promote, look-up, source page and
 * word sync), on 127.0.0.1:80 and :443. The test JVM's hosts file points the app's host names here
 * and its trust store trusts keystore.p12's certificate. Every answer is computed from the JSON
 * files in stubs/servers/data; the paths are relative to the project folder.
 */
public class StubServers {

    private static final String DIR = "stubs/servers/";
    private static final String PASSWORD = "stubpass";
    private static final String AUDIO_LINK = "http://lookup-service.example/audios/";
    /**
     * Robolectric may load this class once per sandbox; the property keeps a second copy from
     * binding the ports again.
     */
    private static final String RUNNING = "stubservers.running";

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    private static JsonObject content;
    private static JsonArray promote;
    private static JsonObject lookup;
    private static JsonObject glosbe;
    /**
     * Words saved through saveUserWord: api_token to word to note.
     */
    private static final Map<String, Map<String, String>> savedWords = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (http != null || System.getProperty(RUNNING) != null) {
            return;
        }
        content = read("content.json").getAsJsonObject();
        promote = read("promote.json").getAsJsonArray();
        lookup = read("lookup.json").getAsJsonObject();
        glosbe = read("glosbe.json").getAsJsonObject();

        HttpHandler router = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        };
        executor = Executors.newCachedThreadPool();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", router);
        http.setExecutor(executor);

        // Conscrypt, the TLS stack the app's client uses inside Robolectric, even when start() runs
        // before Robolectric has installed it (in @BeforeClass).
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "keystore.p12")) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS", new org.conscrypt.OpenSSLProvider());
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.createContext("/", router);
        https.setExecutor(executor);

        http.start();
        https.start();
        System.setProperty(RUNNING, "true");
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
        synchronized (savedWords) {
            savedWords.clear();
        }
        System.clearProperty(RUNNING);
    }

    private static JsonElement read(String name) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(DIR + "data/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    /**
     * One answer: status, content type and body.
     */
    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JsonElement element) {
        return new Reply(200, "application/json; charset=utf-8", element.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void route(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }

            switch (host) {
                case "api.education-app.example":
                case "api.example":
                    reply = content(path, params);
                    break;
                case "education-app.example":
                case "promote.example":
                    reply = promote(path, params);
                    break;
                case "api.lookup-service.example":
                case "lookup-service.example":
                    reply = lookup(path, params, exchange instanceof HttpsExchange);
                    break;
                case "glosbe.com":
                    reply = sourcePage(path);
                    break;
                case "api.wordsync.example":
                    reply = wordSync(path, params);
                    break;
                default:
                    reply = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply == null) {
            reply = new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    /**
     * Reads a query string or an application/x-www-form-urlencoded body (UTF-8).
     */
    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /**
     * A placeholder file from data/files/<folder>/, or null when there is none.
     */
    private static Reply file(String folder, String name, String type) throws IOException {
        File file = new File(DIR + "data/files/" + folder + "/" + name);
        if (!name.matches("[\\w-]+\\.\\w+") || !file.isFile()) {
            return null;
        }
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    private static Reply image(String path) throws IOException {
        Matcher m = Pattern.compile("/images/([^/]+\\.png)").matcher(path);
        return m.matches() ? file("images", m.group(1), "image/png") : null;
    }

    // Content: categories, a lesson's words, and the files they link to

    private static Reply content(String path, Map<String, String> params) throws IOException {
        if (path.equals("/api/pronu/cats")) {
            // The fixed "yyyy-MM-dd HH:mm:ss" form compares as text.
            String maxDate = param(params, "max_date");
            JsonArray cats = new JsonArray();
            for (JsonElement cat : content.getAsJsonArray("cats")) {
                if (cat.getAsJsonObject().get("updated_at").getAsString().compareTo(maxDate) > 0) {
                    cats.add(cat);
                }
            }
            return json(cats);
        }
        Matcher vocs = Pattern.compile("/api/pronu/vocs/(\\d+)").matcher(path);
        if (vocs.matches()) {
            long catId = Long.parseLong(vocs.group(1));
            JsonArray words = new JsonArray();
            for (JsonElement voc : content.getAsJsonArray("vocs")) {
                if (voc.getAsJsonObject().get("cat_id").getAsLong() == catId) {
                    words.add(voc);
                }
            }
            return json(words);
        }
        Matcher mp3 = Pattern.compile("/mp3/([^/]+\\.mp3)").matcher(path);
        if (mp3.matches()) {
            return file("mp3", mp3.group(1), "audio/mpeg");
        }
        return image(path);
    }

    // Promote: the other apps, and their images

    private static Reply promote(String path, Map<String, String> params) throws IOException {
        if (path.equals("/promote/v1")) {
            String packageName = param(params, "package");
            JsonArray apps = new JsonArray();
            for (JsonElement app : promote) {
                if (!app.getAsJsonObject().get("package").getAsString().equals(packageName)) {
                    apps.add(app);
                }
            }
            return json(apps);
        }
        return image(path);
    }

    // Look-up: meanings, examples and pronunciations of a word in a language

    private static Reply lookup(String path, Map<String, String> params, boolean secure) throws IOException {
        if (path.equals("/api/looked-up")) {
            String word = param(params, "word");
            String lang = param(params, "lang");
            if (params.containsKey("html")) {
                String html = new String(Base64.getMimeDecoder().decode(params.get("html")), StandardCharsets.UTF_8);
                return json(readPage(html, lang));
            }
            JsonObject known = known(word, lang);
            JsonObject reply = new JsonObject();
            reply.addProperty("result", "ok");
            if (known == null) {
                reply.add("tuc", new JsonArray());
                reply.add("examples", new JsonArray());
                return json(reply);
            }
            reply.add("tuc", known.get("tuc"));
            reply.add("examples", known.get("examples"));
            addPronunciations(reply, word, lookup.getAsJsonObject(word));
            return json(reply);
        }
        // a user's token is taken over https only
        if (path.equals("/api/looked-up/saveUserWord") && secure) {
            String token = param(params, "api_token");
            String word = param(params, "word");
            synchronized (savedWords) {
                if (!savedWords.containsKey(token)) {
                    savedWords.put(token, new LinkedHashMap<String, String>());
                }
                if (param(params, "favorite").equals("true")) {
                    savedWords.get(token).put(word, param(params, "note"));
                } else {
                    savedWords.get(token).remove(word);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("result", "ok");
            return json(reply);
        }
        if (path.equals("/audios/get_audios.php")) {
            return file("audios", param(params, "q") + ".mp3", "audio/mpeg");
        }
        Matcher audio = Pattern.compile("/audios/([^/]+)_(us|uk)\\.mp3").matcher(path);
        if (audio.matches()) {
            return file("audios", audio.group(1) + ".mp3", "audio/mpeg");
        }
        return null;
    }

    /**
     * The look-up data's entry (tuc and examples) for a word in a language, or null.
     */
    private static JsonObject known(String word, String lang) {
        JsonObject entry = lookup.getAsJsonObject(word);
        if (entry == null || !entry.has(lang)) {
            return null;
        }
        return entry.getAsJsonObject(lang);
    }

    private static void addPronunciations(JsonObject target, String word, JsonObject entry) {
        target.addProperty("en_us_pro", entry.get("en_us_pro").getAsString());
        target.addProperty("en_us_audio", AUDIO_LINK + word + "_us.mp3");
        target.addProperty("en_uk_pro", entry.get("en_uk_pro").getAsString());
        target.addProperty("en_uk_audio", AUDIO_LINK + word + "_uk.mp3");
    }

    /**
     * Reads the meanings and examples out of a source page (the markup sourcePage writes).
     */
    private static JsonObject readPage(String html, String lang) {
        JsonArray tuc = new JsonArray();
        Matcher li = Pattern.compile("<li class=\"translation\">(.*?)</li>", Pattern.DOTALL).matcher(html);
        while (li.find()) {
            JsonObject row = new JsonObject();
            Matcher phrase = Pattern.compile("<span class=\"phrase\">(.*?)</span>", Pattern.DOTALL).matcher(li.group(1));
            if (phrase.find()) {
                JsonObject text = new JsonObject();
                text.addProperty("text", unescape(phrase.group(1)));
                text.addProperty("language", lang);
                row.add("phrase", text);
            }
            JsonArray meanings = new JsonArray();
            Matcher meaning = Pattern.compile("<span class=\"meaning\">(.*?)</span>", Pattern.DOTALL).matcher(li.group(1));
            while (meaning.find()) {
                JsonObject text = new JsonObject();
                text.addProperty("text", unescape(meaning.group(1)));
                meanings.add(text);
            }
            row.add("meanings", meanings);
            tuc.add(row);
        }
        JsonArray examples = new JsonArray();
        Matcher example = Pattern.compile("<div class=\"example\"><span class=\"first\">(.*?)</span>"
                + "<span class=\"second\">(.*?)</span></div>", Pattern.DOTALL).matcher(html);
        while (example.find()) {
            JsonObject row = new JsonObject();
            row.addProperty("first", example.group(1));
            row.addProperty("second", example.group(2));
            examples.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.add("tuc", tuc);
        reply.add("examples", examples);
        reply.addProperty("en_us_pro", "");
        reply.addProperty("en_us_audio", "");
        reply.addProperty("en_uk_pro", "");
        reply.addProperty("en_uk_audio", "");
        return reply;
    }

    // Source page: /en/<lang>/<word>, for the words in glosbe.json

    private static Reply sourcePage(String path) {
        Matcher m = Pattern.compile("/en/([^/]+)/([^/]+)").matcher(path);
        if (!m.matches()) {
            return null;
        }
        String lang = m.group(1);
        String word = m.group(2).trim();
        JsonObject entry = glosbe.getAsJsonObject(word);
        if (entry == null || !entry.has(lang)) {
            return null;
        }
        JsonObject data = entry.getAsJsonObject(lang);
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(word)).append(" in ").append(escape(lang)).append("</title></head>\n<body>\n<h1>")
                .append(escape(word)).append("</h1>\n<ul>\n");
        for (JsonElement element : data.getAsJsonArray("tuc")) {
            JsonObject row = element.getAsJsonObject();
            page.append("<li class=\"translation\"><span class=\"phrase\">")
                    .append(escape(row.get("phrase").getAsString())).append("</span>");
            for (JsonElement meaning : row.getAsJsonArray("meanings")) {
                page.append("<span class=\"meaning\">").append(escape(meaning.getAsString())).append("</span>");
            }
            page.append("</li>\n");
        }
        page.append("</ul>\n");
        // Examples are markup already (the app shows them with Html.fromHtml).
        for (JsonElement element : data.getAsJsonArray("examples")) {
            JsonObject row = element.getAsJsonObject();
            page.append("<div class=\"example\"><span class=\"first\">").append(row.get("first").getAsString())
                    .append("</span><span class=\"second\">").append(row.get("second").getAsString())
                    .append("</span></div>\n");
        }
        page.append("</body></html>\n");
        return new Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    // Word sync: the sent words and the ones saved for the token, with their look-up data

    private static Reply wordSync(String path, Map<String, String> params) {
        if (!path.equals("/api/looked-up/syncUserWords")) {
            return null;
        }
        String token = param(params, "api_token");
        String lang = param(params, "lang");
        Set<String> words = new LinkedHashSet<>();
        for (String word : param(params, "vocWords").split(",")) {
            if (!word.isEmpty()) {
                words.add(URLDecoder.decode(word, StandardCharsets.UTF_8));
            }
        }
        Map<String, String> saved;
        synchronized (savedWords) {
            saved = savedWords.containsKey(token)
                    ? new LinkedHashMap<>(savedWords.get(token)) : new LinkedHashMap<String, String>();
        }
        words.addAll(saved.keySet());

        JsonArray reply = new JsonArray();
        for (String word : words) {
            JsonObject known = known(word, lang);
            JsonObject presented = new JsonObject();
            presented.addProperty("word", word);
            if (known != null) {
                addPronunciations(presented, word, lookup.getAsJsonObject(word));
            } else {
                presented.addProperty("en_us_pro", "");
                presented.addProperty("en_us_audio", "");
                presented.addProperty("en_uk_pro", "");
                presented.addProperty("en_uk_audio", "");
            }
            JsonObject lookedUp = new JsonObject();
            lookedUp.add("word", presented);
            lookedUp.addProperty("mean", known != null ? known.get("tuc").toString() : "");
            lookedUp.addProperty("example", known != null ? known.get("examples").toString() : "");
            lookedUp.addProperty("note", saved.containsKey(word) ? saved.get(word) : "");
            reply.add(lookedUp);
        }
        return json(reply);
    }
}
