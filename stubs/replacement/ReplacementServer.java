// Replacement for the app's remote server (config, OCR) and the translation services (picture, text, speech),
// used by the tests and the start command: tesseract, sox + pocketsphinx, and a plain word list.
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String CJK = "[\\p{IsHan}\\u3000-\\u303f\\uff00-\\uffef]";
    private static final String UNREADABLE = "图片无法识别";
    private static final String MODEL = "/usr/share/pocketsphinx/model/en-us/";
    private static final Map<String, String> ZH_EN = new HashMap<>();
    private static final Map<String, String> EN_ZH = new HashMap<>();
    private static JsonObject config;
    private static HttpServer server;

    /** Starts the server once; sets and returns identify.baseUrl. */
    public static synchronized String start() {
        if (server == null) {
            System.setProperty("java.awt.headless", "true");
            try {
                config = GSON.fromJson(resource("config.json"), JsonObject.class);
                resource("glossary.tsv").lines().filter(l -> !l.startsWith("#") && l.contains("\t")).forEach(l -> {
                    String[] pair = l.split("\t");
                    ZH_EN.putIfAbsent(pair[0], pair[1]);
                    EN_ZH.putIfAbsent(pair[1].toLowerCase(), pair[0]);
                });
                // Listens on loopback with port 0, so the system picks a free port on each start,
                // unlike the fixed remote hosts it replaces; callers learn the address from
                // identify.baseUrl.
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", ReplacementServer::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("identify.baseUrl", baseUrl);
        return baseUrl;
    }

    private static String resource(String name) throws IOException {
        return new String(ReplacementServer.class.getResourceAsStream("/replacement/" + name).readAllBytes(), UTF_8);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            String path = exchange.getRequestURI().getPath().substring(1);
            switch (path) {
                case "api/queryConfigByKey":
                    JsonElement model = config.get(form.getOrDefault("key", ""));
                    answer = model != null ? model : json("code", 0, "msg", "unknown key");
                    break;
                case "ocr/general":
                case "ocr/accurate":
                case "ocr/handwriting":
                case "ocr/table":
                    answer = json("lines", tesseract(bytes(form.get("image")), path.substring(4), "txt").lines()
                            .map(ReplacementServer::joinCjk).filter(l -> !l.isEmpty()).collect(Collectors.toList()));
                    break;
                case "translate/picture":
                    answer = translatePicture(bytes(form.get("image")), form.get("from"), form.get("to"));
                    break;
                case "speech":
                    answer = json("text", speech(bytes(form.get("audio"))));
                    break;
                case "translate/text":
                    String q = form.getOrDefault("q", "");
                    String from = detect(form.get("from"), q);
                    answer = json("from", from, "to", form.get("to"), "src", q, "dst", translate(q, from, form.get("to")));
                    break;
                default:
                    throw new IllegalArgumentException("unknown path " + path);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            answer = json("error", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = json("error", String.valueOf(e));
        }
        byte[] body = GSON.toJson(answer).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A '+' that arrived unencoded reads as a space. */
    private static byte[] bytes(String base64) {
        return base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** Runs a tool, stdout to a string; null when it fails or takes longer than a minute. */
    private static String run(String... command) throws IOException, InterruptedException {
        Path out = Files.createTempFile("replacement", ".out");
        try {
            Process process = new ProcessBuilder(command).redirectOutput(out.toFile())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return null;
            }
            return process.exitValue() == 0 ? Files.readString(out) : null;
        } finally {
            Files.deleteIfExists(out);
        }
    }

    /** Tesseract's output, format txt or tsv. */
    private static String tesseract(byte[] bytes, String mode, String format) throws IOException, InterruptedException {
        if (image(bytes) == null) {
            throw new IllegalArgumentException(UNREADABLE);
        }
        Path file = Files.createTempFile("replacement", ".img");
        try {
            Files.write(file, bytes);
            String options = mode.equals("general") ? "--psm 3" : mode.equals("accurate") ? "--psm 3 --oem 1"
                    : mode.equals("table") ? "--psm 6 -c preserve_interword_spaces=1" : "--psm 6";
            String text = run(("tesseract " + file + " stdout -l eng+chi_sim " + options + " " + format).split(" "));
            if (text == null) {
                throw new IllegalArgumentException(UNREADABLE);
            }
            return text;
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private static String joinCjk(String text) {
        return text.replaceAll("(?<=" + CJK + ")\\s+(?=" + CJK + ")", "").trim();
    }

    private static class Line {
        Rectangle box;
        String src = "";
        String dst;
    }

    private static Object translatePicture(byte[] bytes, String from, String to) throws IOException, InterruptedException {
        BufferedImage picture = image(bytes);
        Map<String, Line> lines = new LinkedHashMap<>();
        if (picture != null) {
            // tsv columns: level page block par line word left top width height conf text; level 5 is a word
            for (String row : tesseract(bytes, "general", "tsv").split("\n")) {
                String[] c = row.split("\t");
                if (c.length == 12 && c[0].equals("5") && !c[11].isBlank()) {
                    Line line = lines.computeIfAbsent(c[2] + "." + c[3] + "." + c[4], k -> new Line());
                    Rectangle word = new Rectangle(Integer.parseInt(c[6]), Integer.parseInt(c[7]), Integer.parseInt(c[8]), Integer.parseInt(c[9]));
                    line.box = line.box == null ? word : line.box.union(word);
                    line.src = joinCjk(line.src + " " + c[11]);
                }
            }
        }
        if (lines.isEmpty()) {
            return json("error_code", 69001, "error_msg", "图片中未识别到文字");
        }
        String sumSrc = lines.values().stream().map(l -> l.src).collect(Collectors.joining("\n"));
        String source = detect(from, sumSrc);
        lines.values().forEach(l -> l.dst = translate(l.src, source, to));
        String sumDst = lines.values().stream().map(l -> l.dst).collect(Collectors.joining("\n"));
        return json("error_code", 0, "error_msg", "success",
                "data", json("sumSrc", sumSrc, "sumDst", sumDst, "pasteImg", paste(picture, lines.values())));
    }

    /** The picture with each line's translation drawn in black on white over the line. */
    private static String paste(BufferedImage picture, Iterable<Line> lines) throws IOException {
        BufferedImage out = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(picture, 0, 0, Color.WHITE, null);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        String family = Arrays.stream(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
                .filter(f -> f.equals("Noto Sans CJK SC") || f.equals("WenQuanYi Micro Hei")).findFirst().orElse(Font.SANS_SERIF);
        for (Line line : lines) {
            Rectangle r = line.box;
            g.setFont(new Font(family, Font.PLAIN, Math.max(8, r.height)));
            int width = g.getFontMetrics().stringWidth(line.dst);
            int room = out.getWidth() - r.x;
            if (width > room) {
                g.setFont(g.getFont().deriveFont(g.getFont().getSize2D() * room / width));
                width = room;
            }
            FontMetrics metrics = g.getFontMetrics();
            int top = r.y + (r.height - metrics.getHeight()) / 2;
            g.setColor(Color.WHITE);
            g.fillRect(r.x - 2, Math.min(r.y, top) - 2, Math.max(r.width, width) + 4, Math.max(r.height, metrics.getHeight()) + 4);
            g.setColor(Color.BLACK);
            g.drawString(line.dst, r.x, top + metrics.getAscent());
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** The only model is English: lang is not used. */
    private static String speech(byte[] audio) throws IOException, InterruptedException {
        Path in = Files.createTempFile("replacement", ".wav");
        Path out = Files.createTempFile("replacement", ".wav");
        try {
            Files.write(in, audio);
            String text = run(("sox " + in + " -r 16000 -c 1 -b 16 " + out).split(" ")) == null ? null
                    : run(("pocketsphinx_continuous -infile " + out + " -logfn /dev/null -hmm " + MODEL + "en-us -lm "
                    + MODEL + "en-us.lm.bin -dict " + MODEL + "cmudict-en-us.dict").split(" "));
            if (text == null) {
                throw new IllegalArgumentException("语音无法识别");
            }
            return text.lines().map(l -> l.replaceFirst("^\\d+:\\s*", "").trim())
                    .filter(l -> !l.isEmpty()).collect(Collectors.joining(" "));
        } finally {
            Files.deleteIfExists(in);
            Files.deleteIfExists(out);
        }
    }

    private static String detect(String from, String text) {
        // Auto-detection knows only two answers, zh when the text holds any Han character and en
        // otherwise, whereas the translation services it stands in for detect many languages.
        return from == null || from.equals("auto") ? (text.matches("(?s).*\\p{IsHan}.*") ? "zh" : "en") : from;
    }

    /** zh<->en by the glossary, longest match first (up to 8 words or characters); other pairs unchanged. */
    private static String translate(String text, String from, String to) {
        boolean english = "en".equals(from) && "zh".equals(to);
        if (!english && !("zh".equals(from) && "en".equals(to))) {
            return text;
        }
        Map<String, String> glossary = english ? EN_ZH : ZH_EN;
        return text.lines().map(lineText -> {
            // Translation here is glossary substitution, longest phrase first; a token with no
            // entry is copied through untranslated, so word order and grammar stay those of the
            // source, unlike a real translation service.
            String[] tokens = english ? lineText.trim().split("\\s+") : lineText.split("");
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < tokens.length; ) {
                String hit = null;
                int end = Math.min(tokens.length, i + 8);
                for (; end > i; end--) {
                    String key = String.join(english ? " " : "", Arrays.copyOfRange(tokens, i, end));
                    if ((hit = glossary.get(english ? key.toLowerCase().replaceAll("[^\\p{L}\\p{N}' ]", "") : key)) != null) {
                        break;
                    }
                }
                if (hit != null) {
                    out.append(' ').append(hit).append(' ');
                    i = end;
                } else {
                    out.append(tokens[i++]).append(english ? " " : "");
                }
            }
            return joinCjk(out.toString().replaceAll(" +", " ").replaceAll(" (?=[,.?!])", ""));
        }).collect(Collectors.joining("\n"));
    }
}
