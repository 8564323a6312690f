/*
 * Sends a GET or POST with no request body and reads the reply as UTF-8 text. Null stands for both
 * a failed connection and a non-2xx status, so callers cannot tell them apart.
 */
package network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Requests to the club's server: the body as the server sent it, null without a connection or success status. */
public class HttpClient {
    public static String get(String url) {
        return request(url, "GET");
    }

    public static String post(String url) {
        return request(url, "POST");
    }

    private static String request(String url, String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // Integer division keeps only the status class: 200 or 204 give 2 and pass, while 404
            // gives 4 and returns null.
            if (connection.getResponseCode() / 100 != 2) return null;
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body. An empty 2xx body gives "", not null.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            return null;
        }
    }
}
