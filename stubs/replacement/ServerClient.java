// Helper of the speech stand-ins (com.tencent.cloud.qcloudasrsdk.*, com.baidu.translate.asr.*): a form POST to the replacement server, JSON answer.
package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class ServerClient {

    /** Posts the fields (name, value, name, value, ...); a non-2xx answer throws with the server's "error" text. */
    public static JsonObject post(String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int k = 0; k < fields.length; k += 2) {
            form.append(k == 0 ? "" : "&").append(fields[k]).append('=').append(URLEncoder.encode(fields[k + 1], "UTF-8"));
        }
        // Requests go to the local replacement server named by identify.baseUrl, or else to
        // ApiConfig.baseUrl, rather than to the Tencent or Baidu cloud endpoints the real SDKs
        // call.
        URL url = new URL(System.getProperty("identify.baseUrl", com.calnodor.aswef.identify.entity.ApiConfig.baseUrl) + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = code < 300 ? conn.getInputStream() : conn.getErrorStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        JsonObject json = JsonParser.parseString(new String(body.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (code >= 300) {
            throw new IOException(json.has("error") ? json.get("error").getAsString() : "HTTP " + code);
        }
        return json;
    }
}
