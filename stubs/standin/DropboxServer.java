// Stand-in for the Dropbox servers (not reachable here): a small HTTP server on this machine that
// keeps one app folder on disk and answers the calls the app makes through the Dropbox SDK: the
// web login page (/1/connect) and the OAuth token exchange (/oauth2/token, PKCE and refresh),
// files list_folder, download, upload, delete, users get_current_account and auth token/revoke.
// It accepts only the access tokens it gave out. The app is pointed at it by the tos_prefs
// setting "dropbox_server" (see DropboxSyncTask.httpClient).
// Start: mvn -q compile exec:java -Dexec.mainClass=standin.DropboxServer -Dexec.arguments=PORT,FOLDER
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves one fixed account, given by the constants, in one flat folder with no subfolders. Codes
 * and access and refresh tokens are kept only in memory, so a restart logs the app out. Unlike
 * Dropbox, it never reads a client_id or app secret at the token endpoint and answers no
 * list_folder/continue call.
 */
public class DropboxServer {
    static final String ACCOUNT_ID = "dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc";
    static final String EMAIL = "diary.user@example.com";
    static final long TOKEN_LIFE_SECONDS = 4 * 60 * 60;

    private final HttpServer server;
    /** The app folder: what the app sees as "/". */
    public final File folder;
    private final Map<String, String> codeChallenges = new ConcurrentHashMap<>();
    /** Access token to its expiry, in ms. */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    public static void main(String[] args) throws IOException {
        DropboxServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Dropbox stand-in on " + server.url() + ", folder " + server.folder);
    }

    public static DropboxServer start(int port, File folder) throws IOException {
        return new DropboxServer(port, folder);
    }

    private DropboxServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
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

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.equals("/1/connect")) {
            connect(exchange);
        } else if (path.equals("/oauth2/token")) {
            token(exchange, FormData.parse(new String(body, StandardCharsets.UTF_8)));
        } else if (!path.startsWith("/2/")) {
            send(exchange, 404, "text/plain", "Unknown endpoint".getBytes(StandardCharsets.UTF_8), null);
        } else if (!authorized(exchange)) {
            return;
        } else if (path.equals("/2/files/upload")) {
            JsonObject arg = JsonParser.parseString(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")).getAsJsonObject();
            File file = new File(folder, name(arg.get("path").getAsString()));
            // Writes over any file of that name whatever mode the argument asks for, whereas
            // Dropbox's default add mode reports a conflict instead of overwriting a file with
            // different content.
            Files.write(file.toPath(), body);
            sendJson(exchange, 200, gson.toJson(metadata(file)));
        } else if (path.equals("/2/files/download")) {
            JsonObject arg = JsonParser.parseString(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")).getAsJsonObject();
            File file = find(arg.get("path").getAsString());
            if (file == null) {
                sendError(exchange, 409, "path/not_found/", "{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}");
            } else {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()), gson.toJson(metadata(file)));
            }
        } else {
            JsonObject arg = body.length == 0 || new String(body, StandardCharsets.UTF_8).trim().equals("null")
                    ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            rpc(exchange, path, arg);
        }
    }

    private void rpc(HttpExchange exchange, String path, JsonObject arg) throws IOException {
        switch (path) {
            case "/2/files/list_folder": {
                StringBuilder entries = new StringBuilder();
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (entries.length() > 0) entries.append(',');
                        entries.append(gson.toJson(metadata(file)));
                    }
                }
                // has_more is always false and the cursor is only a timestamp, so each listing is
                // one complete page of the root; the path, recursive and limit arguments are
                // ignored.
                sendJson(exchange, 200, "{\"entries\":[" + entries + "],\"cursor\":\"" + System.nanoTime()
                        + "\",\"has_more\":false}");
                break;
            }
            case "/2/files/delete":
            case "/2/files/delete_v2": {
                File file = find(arg.get("path").getAsString());
                if (file == null) {
                    sendError(exchange, 409, "path_lookup/not_found/",
                            "{\".tag\":\"path_lookup\",\"path_lookup\":{\".tag\":\"not_found\"}}");
                    return;
                }
                String metadata = gson.toJson(metadata(file));
                Files.delete(file.toPath());
                sendJson(exchange, 200, path.endsWith("_v2") ? "{\"metadata\":" + metadata + "}" : metadata);
                break;
            }
            case "/2/users/get_current_account":
                sendJson(exchange, 200, "{\"account_id\":\"" + ACCOUNT_ID + "\",\"name\":{\"given_name\":\"Diary\","
                        + "\"surname\":\"User\",\"familiar_name\":\"Diary\",\"display_name\":\"Diary User\","
                        + "\"abbreviated_name\":\"DU\"},\"email\":\"" + EMAIL + "\",\"email_verified\":true,"
                        + "\"disabled\":false,\"locale\":\"en\",\"referral_link\":\"https://example.com/referral\","
                        + "\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},\"root_info\":{\".tag\":\"user\","
                        + "\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}");
                break;
            case "/2/auth/token/revoke":
                // Removes only this access token, so its refresh token still works, unlike
                // Dropbox, where revoking also disables the refresh token it came from.
                accessTokens.remove(bearer(exchange));
                sendJson(exchange, 200, "null");
                break;
            default:
                send(exchange, 404, "text/plain", ("Unknown endpoint " + path).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** The login page: logs the one account in at once and sends the browser back to the app. */
    private void connect(HttpExchange exchange) throws IOException {
        Map<String, String> query = FormData.parse(exchange.getRequestURI().getRawQuery());
        Map<String, String> extra = FormData.parse(query.getOrDefault("extra_query_params", ""));
        String code = randomToken();
        codeChallenges.put(code, extra.getOrDefault("code_challenge", ""));
        String location = "db-" + query.get("k") + "://1/connect?oauth_token=oauth2code:&oauth_token_secret="
                + code + "&uid=1&state=" + URLEncoder.encode(query.getOrDefault("state", ""), "UTF-8");
        exchange.getResponseHeaders().add("Location", location);
        send(exchange, 302, "text/plain", new byte[0], null);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        if ("authorization_code".equals(form.get("grant_type"))) {
            String challenge = codeChallenges.remove(String.valueOf(form.get("code")));
            if (challenge == null || !challenge.equals(s256(form.getOrDefault("code_verifier", "")))) {
                sendJson(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"code doesn't exist or has expired\"}");
                return;
            }
            String refresh = randomToken();
            refreshTokens.put(refresh, true);
            sendJson(exchange, 200, "{\"access_token\":\"" + newAccessToken() + "\",\"token_type\":\"bearer\","
                    + "\"expires_in\":" + TOKEN_LIFE_SECONDS + ",\"refresh_token\":\"" + refresh + "\","
                    + "\"scope\":\"account_info.read files.content.read files.content.write\",\"uid\":\"1\","
                    + "\"account_id\":\"" + ACCOUNT_ID + "\"}");
        } else if ("refresh_token".equals(form.get("grant_type")) && refreshTokens.containsKey(String.valueOf(form.get("refresh_token")))) {
            sendJson(exchange, 200, "{\"access_token\":\"" + newAccessToken() + "\",\"token_type\":\"bearer\","
                    + "\"expires_in\":" + TOKEN_LIFE_SECONDS + "}");
        } else {
            sendJson(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"refresh token is invalid\"}");
        }
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        Long expiry = accessTokens.get(bearer(exchange));
        if (expiry == null) {
            sendError(exchange, 401, "invalid_access_token/", "{\".tag\":\"invalid_access_token\"}");
            return false;
        }
        if (expiry < System.currentTimeMillis()) {
            sendError(exchange, 401, "expired_access_token/", "{\".tag\":\"expired_access_token\"}");
            return false;
        }
        return true;
    }

    private String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private String newAccessToken() {
        String token = "sl." + randomToken();
        accessTokens.put(token, System.currentTimeMillis() + TOKEN_LIFE_SECONDS * 1000);
        return token;
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paths are of the app folder's root, "/name"; Dropbox matches them without regard to case. */
    private static String name(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private File find(String path) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(name(path))) return file;
            }
        }
        return null;
    }

    private static Map<String, Object> metadata(File file) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = format.format(new Date(file.lastModified()));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(".tag", "file");
        m.put("name", file.getName());
        // id and rev are derived from the name and the modification time rather than stored, so
        // renaming a file on disk changes its id and rewriting it changes rev; no content_hash is
        // sent, though Dropbox includes one.
        m.put("id", "id:" + Integer.toHexString(file.getName().toLowerCase().hashCode()));
        m.put("client_modified", time);
        m.put("server_modified", time);
        m.put("rev", String.format("%015x", file.lastModified()));
        m.put("size", file.length());
        m.put("path_lower", "/" + file.getName().toLowerCase());
        m.put("path_display", "/" + file.getName());
        m.put("is_downloadable", true);
        return m;
    }

    private static void sendError(HttpExchange exchange, int status, String summary, String error) throws IOException {
        sendJson(exchange, status, "{\"error_summary\":\"" + summary + "\",\"error\":" + error + "}");
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String apiResult) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        if (apiResult != null) exchange.getResponseHeaders().add("Dropbox-API-Result", apiResult);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

}
