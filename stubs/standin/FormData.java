// Part of the stand-in servers (see DropboxServer, DriveServer, ResetServer): reads a URL query or
// a form body.
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class FormData {
    private FormData() {}

    /** "a=1&b=x%20y" as {a=1, b=x y}; null gives an empty map, pairs without a name are skipped. */
    static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
