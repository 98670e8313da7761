/*
 * Sends one HTTP request to the stub server's base URL plus a path and returns the whole reply
 * body decoded as UTF-8.
 */
package com.talvabex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Reads back from the stub server, as another client of it would, what the app stored there. */
public final class StubCalls {
    /** The reply to a GET of the path, or to a POST of the form when there is one. */
    public static String call(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.baseUrl() + path).openConnection();
            // Writing a body makes HttpURLConnection send a POST carrying the form; a null form
            // leaves the request a GET.
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Any I/O failure, an error status among them, fails the calling test.
            throw new AssertionError(e);
        }
    }
}
