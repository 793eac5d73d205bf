// Stand-in for the Google Drive v3 servers (not reachable here): a small HTTP server on this
// machine that keeps each account's files and their metadata on disk and answers what the app
// sends through google-api-services-drive and google-http-client: files.list (spaces, pageSize,
// pageToken), files.get (metadata, or the content with alt=media), files.create and files.update
// with media (resumable uploads: the initiation POST, or PATCH sent as POST with
// X-HTTP-Method-Override, then PUT of the content with Content-Range) and files.delete.
// It accepts only the tokens of the Google sign-in stand-in, "Bearer standin-token:<e-mail>", and
// keeps the files of <e-mail> in FOLDER/<e-mail>/: <id> holds the content, <id>.json the metadata.
// The app is pointed at it by the tos_prefs setting "gdrive_server" (see DriveSyncTask.atServer).
// Start: mvn -q compile exec:java -Dexec.mainClass=standin.DriveServer -Dexec.arguments=PORT,FOLDER
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Routes requests through handle one at a time, because handle and appDataFile share the object's
 * lock, and rereads each account's metadata files from disk on every call. Upload sessions live
 * only in memory, so they are lost when the server stops. Unlike Drive, it reads no q, fields or
 * orderBy parameter. A request that handle does not route, such as a simple or multipart upload or
 * a metadata-only files.create, gets 404 here rather than being served.
 */
public class DriveServer {
    static final String TOKEN_PREFIX = "standin-token:";
    static final String APP_DATA = "appDataFolder";

    private final HttpServer server;
    /** One folder per account, named by its e-mail. */
    public final File folder;
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    /** A resumable upload between its initiation and its last piece of content. */
    private static class Upload {
        String account;
        String fileId;
        JsonObject metadata;
        String mimeType;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
    }

    public static void main(String[] args) throws IOException {
        DriveServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Google Drive stand-in on " + server.url() + ", folder " + server.folder);
    }

    public static DriveServer start(int port, File folder) throws IOException {
        return new DriveServer(port, folder);
    }

    private DriveServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                sendError(exchange, 500, "backendError", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The content file of the account's app data file with that name, or null. */
    public synchronized File appDataFile(String account, String name) {
        try {
            for (JsonObject file : list(account)) {
                if (name.equals(file.get("name").getAsString()) && APP_DATA.equals(space(file))) {
                    return new File(accountFolder(account), file.get("id").getAsString());
                }
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = FormData.parse(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) method = override;
        byte[] body = readBody(exchange);

        String account = account(exchange);
        if (account == null) {
            sendError(exchange, 401, "authError", "Invalid Credentials");
            return;
        }
        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            listFiles(exchange, account, query);
        } else if (path.startsWith("/drive/v3/files/") && method.equals("GET")) {
            JsonObject file = load(account, path.substring("/drive/v3/files/".length()));
            if (file == null) {
                notFound(exchange, path);
            } else if ("media".equals(query.get("alt"))) {
                send(exchange, 200, file.get("mimeType").getAsString(),
                        Files.readAllBytes(new File(accountFolder(account), file.get("id").getAsString()).toPath()));
            } else {
                // Sends every stored field, whereas Drive v3 returns only a few fields, such as
                // id, name and mimeType, when no fields parameter is given.
                sendJson(exchange, 200, gson.toJson(file));
            }
        } else if (path.startsWith("/drive/v3/files/") && method.equals("DELETE")) {
            String id = path.substring("/drive/v3/files/".length());
            if (load(account, id) == null) {
                notFound(exchange, path);
            } else {
                Files.delete(new File(accountFolder(account), id).toPath());
                Files.delete(new File(accountFolder(account), id + ".json").toPath());
                send(exchange, 204, "text/plain", new byte[0]);
            }
        } else if (path.startsWith("/upload/drive/v3/files") && query.containsKey("upload_id") && method.equals("PUT")) {
            uploadContent(exchange, account, query.get("upload_id"), body);
        } else if (path.startsWith("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))
                && (method.equals("POST") || method.equals("PATCH"))) {
            startUpload(exchange, account, path, method, body);
        } else {
            sendError(exchange, 404, "notFound", "Unknown endpoint " + method + " " + path);
        }
    }

    /** files.list: the files of the requested spaces ("drive" by default), page by page. */
    private void listFiles(HttpExchange exchange, String account, Map<String, String> query) throws IOException {
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split(","));
        List<JsonObject> files = new ArrayList<>();
        for (JsonObject file : list(account)) {
            if (spaces.contains(space(file))) files.add(file);
        }
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        // The page token is a plain index into the sorted list: with pageSize 2 over five files
        // the tokens are "2" and then "4", and the third page has none. Drive's tokens are opaque
        // and its pageSize is capped, while any size is taken here.
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int to = Math.min(files.size(), from + pageSize);
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        if (to < files.size()) result.addProperty("nextPageToken", String.valueOf(to));
        result.add("files", gson.toJsonTree(files.subList(Math.min(from, to), to)));
        sendJson(exchange, 200, gson.toJson(result));
    }

    /** The first request of a resumable upload: the metadata; answers where the content goes. */
    private void startUpload(HttpExchange exchange, String account, String path, String method, byte[] body)
            throws IOException {
        Upload upload = new Upload();
        upload.account = account;
        upload.metadata = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        upload.mimeType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
        // An update only replaces the content and merges the metadata; the addParents and
        // removeParents parameters that Drive uses to move a file on update are not read.
        if (method.equals("PATCH")) {
            upload.fileId = path.substring("/upload/drive/v3/files/".length());
            if (load(account, upload.fileId) == null) {
                notFound(exchange, path);
                return;
            }
        }
        String uploadId = randomId();
        uploads.put(uploadId, upload);
        exchange.getResponseHeaders().add("Location", url() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
        send(exchange, 200, "text/plain", new byte[0]);
    }

    /** A piece of content ("Content-Range: bytes first-last/total"); the last one stores the file. */
    private void uploadContent(HttpExchange exchange, String account, String uploadId, byte[] body) throws IOException {
        Upload upload = uploads.get(uploadId);
        if (upload == null || !upload.account.equals(account)) {
            sendError(exchange, 404, "notFound", "Upload session not found");
            return;
        }
        // Pieces are appended in the order they arrive, and the first-last part of Content-Range
        // is not read. Each piece must therefore come once and in order, whereas Drive places
        // content by that range.
        upload.content.write(body);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? "*" : range.substring(range.indexOf('/') + 1);
        if (total.equals("*") || upload.content.size() < Long.parseLong(total)) {
            if (upload.content.size() > 0) {
                exchange.getResponseHeaders().add("Range", "bytes=0-" + (upload.content.size() - 1));
            }
            send(exchange, 308, "text/plain", new byte[0]);
            return;
        }
        uploads.remove(uploadId);
        JsonObject file = upload.fileId != null ? load(account, upload.fileId) : newFile(upload.metadata);
        for (Map.Entry<String, JsonElement> entry : upload.metadata.entrySet()) {
            if (!entry.getKey().equals("id")) file.add(entry.getKey(), entry.getValue());
        }
        if (upload.mimeType != null) file.addProperty("mimeType", upload.mimeType);
        file.addProperty("modifiedTime", now());
        file.addProperty("size", String.valueOf(upload.content.size()));
        File dir = accountFolder(account);
        dir.mkdirs();
        Files.write(new File(dir, file.get("id").getAsString()).toPath(), upload.content.toByteArray());
        Files.write(new File(dir, file.get("id").getAsString() + ".json").toPath(),
                gson.toJson(file).getBytes(StandardCharsets.UTF_8));
        sendJson(exchange, 200, gson.toJson(file));
    }

    private JsonObject newFile(JsonObject metadata) {
        JsonObject file = new JsonObject();
        file.addProperty("kind", "drive#file");
        file.addProperty("id", randomId());
        file.addProperty("name", "Untitled");
        file.addProperty("mimeType", "application/octet-stream");
        file.addProperty("createdTime", now());
        if (!metadata.has("parents")) {
            // The literal "root" is stored where Drive stores the real ID of the user's root
            // folder.
            file.add("parents", gson.toJsonTree(new String[] {"root"}));
        }
        return file;
    }

    /** "appDataFolder" for files whose parent is the app data folder, else "drive". */
    private static String space(JsonObject file) {
        return file.has("parents") && file.get("parents").toString().contains("\"" + APP_DATA + "\"") ? APP_DATA : "drive";
    }

    /** The account's files in the order they were made. */
    private List<JsonObject> list(String account) throws IOException {
        List<JsonObject> files = new ArrayList<>();
        File[] found = accountFolder(account).listFiles((dir, name) -> name.endsWith(".json"));
        if (found != null) {
            for (File file : found) {
                files.add(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        files.sort((a, b) -> {
            int byTime = a.get("createdTime").getAsString().compareTo(b.get("createdTime").getAsString());
            return byTime != 0 ? byTime : a.get("id").getAsString().compareTo(b.get("id").getAsString());
        });
        return files;
    }

    private JsonObject load(String account, String id) throws IOException {
        File metadata = new File(accountFolder(account), id + ".json");
        if (id.isEmpty() || id.contains("/") || id.startsWith(".") || !metadata.exists()) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(metadata.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private File accountFolder(String account) {
        return new File(folder, account);
    }

    /** The e-mail the request's token was given for, or null when it carries no such token. */
    private static String account(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer " + TOKEN_PREFIX)) return null;
        String email = header.substring(("Bearer " + TOKEN_PREFIX).length());
        return email.isEmpty() || email.contains("/") || email.startsWith(".") ? null : email;
    }

    private String randomId() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return "1" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void notFound(HttpExchange exchange, String path) throws IOException {
        sendError(exchange, 404, "notFound", "File not found: " + path.substring(path.lastIndexOf('/') + 1) + ".");
    }

    private static void sendError(HttpExchange exchange, int status, String reason, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("domain", "global");
        error.addProperty("reason", reason);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("errors", new Gson().toJsonTree(new JsonObject[] {error}));
        body.addProperty("code", status);
        body.addProperty("message", message);
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", body);
        sendJson(exchange, status, wrapper.toString());
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The request body, unzipped when the client sent it gzip-encoded. */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")) && body.length > 0) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        return body;
    }

}
