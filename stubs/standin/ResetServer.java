// Stand-in for the diary's password reset server (drypswdreset.php), which can't be had here.
// It takes the commands forgotPassword and emailVerify with an e-mail address and a key, "sends"
// the key by appending the mail to an outbox file instead of mailing it, and answers SUCCESS.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Serves command=forgotPassword|emailVerify&email=...&key=..., in the URL query or a POSTed form, on
 * 127.0.0.1. Each mail is one line of the outbox: command, address and key, separated by tabs.
 *
 * Start: java -cp target/classes standin.ResetServer PORT [OUTBOX]
 */
public class ResetServer {
    private final HttpServer server;
    private final File outbox;

    /** Listens on 127.0.0.1 at port (0 takes a free one). */
    public ResetServer(int port, File outbox) throws IOException {
        this.outbox = outbox;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the app's reset_server setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = FormData.parse(exchange.getRequestURI().getRawQuery());
        query.putAll(FormData.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String command = query.get("command");
        String email = query.get("email");
        String key = query.get("key");
        String answer;
        if (("forgotPassword".equals(command) || "emailVerify".equals(command))
                && email != null && !email.isEmpty() && key != null && !key.isEmpty()) {
            send(command, email, key);
            answer = "SUCCESS";
        } else {
            answer = "FAILURE: unknown command or missing email or key";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized void send(String command, String email, String key) throws IOException {
        try (Writer writer = new FileWriter(outbox, StandardCharsets.UTF_8, true)) {
            writer.write(command + "\t" + email + "\t" + key + "\n");
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ResetServer PORT [OUTBOX]");
            System.exit(2);
        }
        File outbox = new File(args.length > 1 ? args[1] : "outbox.txt");
        ResetServer server = new ResetServer(Integer.parseInt(args[0]), outbox);
        System.out.println("reset server at " + server.getAddress() + ", outbox " + outbox.getAbsolutePath());
    }
}
