/*
 * Stands in for the app's API server (ApiServer.base_url and the two image hosts), which can't be
 * had here: a small working replacement on the JDK's HttpServer, answering on the loopback address
 * only. Its state lives in memory for its lifetime and starts from the seed data /stubs/seed.json;
 * the pictures are plain placeholders of one colour per wallpaper, made from the seed.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WallpaperServer {

    /**
     * One mail the server "sent". There is no mail host here, so each is kept (and printed) for
     * the Java caller to read, as a user reads their inbox.
     */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String text;

        Mail(String to, String subject, String text) {
            this.to = to;
            this.subject = subject;
            this.text = text;
        }
    }

    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    /** Most liked first, then most downloaded. */
    private static final Comparator<Wallpaper> POPULAR = Comparator
            .comparingInt((Wallpaper w) -> Integer.parseInt(w.likes_count))
            .thenComparingInt(w -> Integer.parseInt(w.download_count)).reversed();

    /** Newest first; the date text sorts as it reads. */
    private static final Comparator<Wallpaper> NEWEST = Comparator
            .comparing((Wallpaper w) -> w.date_added).thenComparingLong(w -> w.id).reversed();

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern PART_FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService executor;

    private final List<Tag> tags;
    private final List<User> users;
    private final List<Wallpaper> wallpapers;
    private final List<App> apps;
    /** "update" and "newapp", as dialog.php?get= names them. */
    private final Map<String, JsonObject> notices = new HashMap<>();
    private String message;
    /** One entry "wallpaper id, space, ip" per like. */
    private final Set<String> likes = new HashSet<>();
    private final List<Mail> mails = new ArrayList<>();
    /** Placeholder pictures by file name, made on their first request. */
    private final Map<String, byte[]> images = new HashMap<>();

    private WallpaperServer(int port) throws IOException {
        Seed seed;
        try (Reader in = new InputStreamReader(WallpaperServer.class.getResourceAsStream("/stubs/seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, Seed.class);
        }
        tags = seed.tags;
        users = seed.users;
        wallpapers = seed.wallpapers;
        apps = seed.apps;
        message = seed.message;
        notices.put("update", seed.update);
        notices.put("newapp", seed.newapp);
        for (Wallpaper w : wallpapers) {
            w.username = findUser(w.user_id).username;
            w.active = "1";
            name(w, "png");
            w.original_src = w.wallpaper;
        }

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on a free port with the seed's state.
     */
    public static WallpaperServer start() {
        return start(0);
    }

    private static WallpaperServer start(int port) {
        try {
            return new WallpaperServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts a server (on the port args[0], or a free one), prints its URLs and runs until killed.
     */
    public static void main(String[] args) throws InterruptedException {
        WallpaperServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server (ApiServer.base_url):            " + server.baseUrl());
        System.out.println("Thumbnails (ApiServer.wallpaper_icon):      " + server.thumbUrl());
        System.out.println("Pictures (ApiServer.wallpaper_icon_full):   " + server.fullUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public String thumbUrl() {
        return baseUrl() + "thumbs/";
    }

    public String fullUrl() {
        return baseUrl() + "full/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    /**
     * Replaces the promo message message.php answers; null answers "".
     */
    public synchronized void setMessage(String message) {
        this.message = message;
    }

    /**
     * Replaces the notice dialog.php answers for get ("update" or "newapp"); it is read as
     * str_version.
     */
    public synchronized void setNotice(String get, JsonObject notice) {
        notices.put(get, notice);
    }

    /**
     * Stores a wallpaper of that user and tag, dated now, with a placeholder picture of its own
     * colour, as an upload does; returns its id.
     */
    public synchronized long addWallpaper(String title, String tag, long userId, int width, int height) {
        Wallpaper w = store(title, tag, findUser(userId), width, height, "png");
        w.color = String.format("#%06X", Color.HSBtoRGB(w.id * 0.618f % 1f, 0.7f, 0.8f) & 0xFFFFFF);
        return w.id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, Part> files = new HashMap<>();
            Map<String, String> params = params(exchange, files);
            synchronized (this) {
                reply = route(exchange.getRequestURI().getPath().substring(1), params, files);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String path, Map<String, String> p, Map<String, Part> files) {
        if (path.startsWith("full/") || path.startsWith("thumbs/")) {
            return picture(path.substring(path.indexOf('/') + 1), path.startsWith("full/"));
        }
        List<Wallpaper> list = new ArrayList<>();
        User user;
        switch (path) {
            case "wallpapers/tags.php":
            case "wallpapers/upload_tag_list.php":
                return json(tags);
            case "wallpapers/featured.php":
                for (Wallpaper w : wallpapers) {
                    if ("1".equals(w.featured)) list.add(w);
                }
                return json(toJson(list));
            case "wallpapers/popular.php":
                list.addAll(wallpapers);
                list.sort(POPULAR);
                return json(toJson(list));
            case "wallpapers/new.php":
                list.addAll(wallpapers);
                list.sort(NEWEST);
                return json(toJson(list));
            case "wallpapers/tag.php":
                for (Wallpaper w : wallpapers) {
                    if (w.tags.equals(p.get("t"))) list.add(w);
                }
                return json(toJson(page(list, p)));
            case "wallpapers/user_wallpapers.php":
                for (Wallpaper w : wallpapers) {
                    if (w.user_id == number(p.get("id"), -1)) list.add(w);
                }
                return json(toJson(page(list, p)));
            case "wallpapers/wallpaper.php":
                Wallpaper found = findWallpaper(p.get("id"));
                if (found != null) list.add(found);
                return json(toJson(list));
            case "wallpapers/like.php":
            case "wallpapers/unlike.php":
                return json(like(findWallpaper(p.get("id")), p.get("ip"), path.endsWith("/like.php")));
            case "wallpapers/dl.php":
                Wallpaper download = findWallpaper(p.get("id"));
                if (download == null) return notFound();
                download.download_count = String.valueOf(Integer.parseInt(download.download_count) + 1);
                return picture(download.wallpaper, true);
            case "wallpapers/upload.php":
                return json(upload(p, files));
            case "profile.php":
                return json(answer(true, findUser(p.get("email")) != null ? 0 : 1));
            case "register.php":
                return json(register(p));
            case "login.php":
                user = findUser(p.get("email"));
                if (user == null || !user.password.equals(decode(p.get("pass")))) return json(answer(false, 1));
                return json(answer(user));
            case "recover.php":
                user = findUser(p.get("email"));
                if (user == null) return json(answer(true, 1));
                user.password = newPassword();
                mail(user.email, "Your new password", "Hello " + user.username + ",\n\nyour new password is:\n" + user.password + "\n");
                return json(answer(true, 0));
            case "verify.php":
                user = findUser(p.get("email"));
                if (user == null) return json(answer(false, 0));
                if ("Yes".equals(user.email_verify)) return json(answer(true, 1));
                mailVerification(user);
                return json(answer(true, 0));
            case "verify-link":
                user = findUser(p.get("email"));
                if (user == null || user.token == null || !user.token.equals(p.get("token"))) {
                    return new Reply(404, "text/html; charset=utf-8", page("Unknown link", "This verification link is not valid."));
                }
                user.email_verify = "Yes";
                return new Reply(200, "text/html; charset=utf-8", page("E-mail confirmed", "Thank you, " + user.email + " is confirmed."));
            case "message.php":
                JsonObject promo = new JsonObject();
                promo.addProperty("message", message == null ? "" : message);
                return json(promo);
            case "dialog.php":
                JsonObject notice = notices.get(p.get("get"));
                return notice == null ? notFound() : json(notice);
            case "moreapps.php":
                StringBuilder items = new StringBuilder("<ul>\n");
                for (App app : apps) {
                    items.append("<li><a href=\"").append(app.url).append("\">").append(app.name).append("</a></li>\n");
                }
                return new Reply(200, "text/html; charset=utf-8", page("More apps", items.append("</ul>").toString()));
            default:
                return notFound();
        }
    }

    /**
     * like.php and unlike.php: one like per wallpaper and ip; a second like, or an unlike without
     * a like, answers false.
     */
    private JsonObject like(Wallpaper w, String ip, boolean like) {
        String key = (w == null ? "" : w.id) + " " + (ip == null ? "" : ip);
        boolean done = w != null && (like ? likes.add(key) : likes.remove(key));
        if (done) {
            w.likes_count = String.valueOf(Integer.parseInt(w.likes_count) + (like ? 1 : -1));
        }
        JsonObject report = new JsonObject();
        report.addProperty("response", done);
        return report;
    }

    private JsonObject register(Map<String, String> p) {
        if (findUser(p.get("email")) != null) return error(1, "This e-mail is already registered.");
        for (User u : users) {
            if (u.username.equalsIgnoreCase(p.get("username"))) return error(2, "This user name is already taken.");
        }
        User user = new User();
        for (User u : users) {
            user.id = Math.max(user.id, u.id);
        }
        user.id++;
        user.email = p.get("email");
        user.username = p.get("username");
        user.password = decode(p.get("password"));
        user.email_verify = "No";
        user.device = p.get("device");
        user.age = p.get("age");
        user.gender = p.get("gender");
        user.country = p.get("country");
        user.phone = p.get("phone");
        users.add(user);
        mailVerification(user);
        return answer(user);
    }

    /**
     * upload.php: code 1 no file, 2 smaller than 1080x1920 either way, 3 user id, name and
     * password don't match an account, 4 anything else (an unreadable picture, an unknown tag).
     */
    private JsonObject upload(Map<String, String> p, Map<String, Part> files) {
        Part file = files.get("image");
        if (file == null || file.data.length == 0) return answer(false, 1);
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(file.data));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) return answer(false, 4);
        int width = image.getWidth();
        int height = image.getHeight();
        if (Math.min(width, height) < 1080 || Math.max(width, height) < 1920) return answer(false, 2);

        User user = findUser(number(p.get("userid"), -1));
        if (user == null || !user.username.equals(decode(p.get("username"))) || !user.password.equals(decode(p.get("password")))) {
            return answer(false, 3);
        }
        boolean known = false;
        for (Tag tag : tags) {
            known |= tag.name.equals(p.get("tags"));
        }
        if (!known) return answer(false, 4);

        Wallpaper w = store(p.get("title"), p.get("tags"), user, width, height, file.data[0] == (byte) 0x89 ? "png" : "jpg");
        w.image = file.data;
        w.original_src = file.filename;
        return answer(true, 0);
    }

    /**
     * The one store of new wallpapers (upload.php and addWallpaper): dated now, counts "0".
     */
    private Wallpaper store(String title, String tag, User user, int width, int height, String extension) {
        Wallpaper w = new Wallpaper();
        for (Wallpaper other : wallpapers) {
            w.id = Math.max(w.id, other.id);
        }
        w.id++;
        w.title = title;
        w.tags = tag;
        w.user_id = user.id;
        w.username = user.username;
        w.width = width;
        w.height = height;
        w.date_added = new SimpleDateFormat(DATE, Locale.US).format(new Date());
        w.download_count = "0";
        w.likes_count = "0";
        w.active = "1";
        w.featured = "0";
        name(w, extension);
        w.original_src = w.wallpaper;
        wallpapers.add(w);
        return w;
    }

    /** Names the full picture and the two thumbnails of a wallpaper. */
    private static void name(Wallpaper w, String extension) {
        w.wallpaper = "w" + w.id + "." + extension;
        w.thumbnail = "w" + w.id + "_thumb." + extension;
        w.thumbnail_low = "w" + w.id + "_low." + extension;
    }

    /**
     * A wallpaper's full picture (under full/) or one of its thumbnails (under thumbs/, a quarter
     * and a twelfth of its size): the uploaded bytes, or a placeholder of its colour.
     */
    private Reply picture(String name, boolean full) {
        for (Wallpaper w : wallpapers) {
            int scale = full ? (name.equals(w.wallpaper) ? 1 : 0)
                    : name.equals(w.thumbnail) ? 4 : name.equals(w.thumbnail_low) ? 12 : 0;
            if (scale > 0) {
                byte[] body = w.image != null ? w.image
                        : images.computeIfAbsent(name, k -> png(w.width / scale, w.height / scale, w.color));
                return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", body);
            }
        }
        return notFound();
    }

    private static byte[] png(int width, int height, String color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Integer.parseInt(color.substring(1), 16));
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private void mailVerification(User user) {
        if (user.token == null) user.token = UUID.randomUUID().toString();
        String link = baseUrl() + "verify-link?email=" + encode(user.email) + "&token=" + user.token;
        mail(user.email, "Confirm your e-mail", "Hello " + user.username + ",\n\nopen this link to confirm your e-mail:\n" + link + "\n");
    }

    private void mail(String to, String subject, String text) {
        mails.add(new Mail(to, subject, text));
        System.out.println("Mail to " + to + ": " + subject + "\n" + text);
    }

    private String newPassword() {
        String letters = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(letters.charAt(random.nextInt(letters.length())));
        }
        return password.toString();
    }

    private User findUser(long id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    private User findUser(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private Wallpaper findWallpaper(String id) {
        for (Wallpaper w : wallpapers) {
            if (w.id == number(id, -1)) return w;
        }
        return null;
    }

    /** Newest first, from offset s, at most n (all when absent). */
    private static List<Wallpaper> page(List<Wallpaper> list, Map<String, String> p) {
        list.sort(NEWEST);
        int from = (int) Math.min(number(p.get("s"), 0), list.size());
        int to = (int) Math.min(from + number(p.get("n"), list.size()), list.size());
        return list.subList(from, to);
    }

    private JsonArray toJson(List<Wallpaper> list) {
        JsonArray array = new JsonArray();
        for (Wallpaper w : list) {
            JsonObject o = gson.toJsonTree(w).getAsJsonObject();
            o.remove("color");
            array.add(o);
        }
        return array;
    }

    /** A str_response without user. */
    private static JsonObject answer(boolean response, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("response", response);
        o.addProperty("code", code);
        return o;
    }

    /** A str_response with code 0 and the user, less the password and link token. */
    private JsonObject answer(User user) {
        JsonObject o = answer(true, 0);
        JsonObject u = gson.toJsonTree(user).getAsJsonObject();
        u.remove("password");
        u.remove("token");
        o.add("user", u);
        return o;
    }

    private static JsonObject error(int code, String error) {
        JsonObject o = answer(false, code);
        o.addProperty("error", error);
        return o;
    }

    private Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h1>"
                + title + "</h1>\n" + body + "\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    /** Base64 text as the app sends it (Android's encoder ends lines with a newline). */
    private static String decode(String value) {
        return value == null ? null : new String(Base64.getMimeDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }

    private static long number(String value, long absent) {
        return value == null ? absent : Long.parseLong(value.trim());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parameters of a request: its query, then a form body or the text parts of a multipart
     * body; the file parts go to files.
     */
    private static Map<String, String> params(HttpExchange exchange, Map<String, Part> files) throws IOException {
        Map<String, String> params = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return params;
        byte[] body = readAll(exchange.getRequestBody());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.ISO_8859_1), params);
        } else if (type.startsWith("multipart/form-data")) {
            for (Part part : multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"))) {
                if (part.filename == null) {
                    params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                } else {
                    files.put(part.name, part);
                }
            }
        }
        return params;
    }

    private static void form(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body at its boundary lines into named parts. */
    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher name = PART_NAME.matcher(head);
            Matcher filename = PART_FILENAME.matcher(head);
            part.name = name.find() ? name.group(1) : "";
            part.filename = filename.find() ? filename.group(1) : null;
            part.data = Arrays.copyOfRange(body, headEnd + blank.length, next - 2);
            parts.add(part);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) j++;
            if (j == what.length) return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** The seed data file, as Gson reads it. */
    private static class Seed {
        List<Tag> tags;
        List<User> users;
        List<Wallpaper> wallpapers;
        String message;
        JsonObject update;
        JsonObject newapp;
        List<App> apps;
    }

    private static class Tag {
        String name;
    }

    private static class App {
        String name;
        String url;
    }

    /** An account, as str_user reads it, plus its password and verification link token. */
    private static class User {
        long id;
        String username;
        String email;
        String email_verify;
        String age;
        String country;
        String phone;
        String device;
        String gender;
        String password;
        String token;
    }

    /** A wallpaper, as str_wallpaper reads it, plus the colour of its placeholder pictures. */
    private static class Wallpaper {
        long id;
        String title;
        String username;
        long user_id;
        String wallpaper;
        String thumbnail_low;
        String thumbnail;
        String download_count;
        String likes_count;
        int width;
        int height;
        String original_src;
        String date_added;
        String tags;
        String active;
        String featured;
        String color;
        /** The picture as uploaded, which also serves as its thumbnails; null for placeholders. */
        transient byte[] image;
    }
}
