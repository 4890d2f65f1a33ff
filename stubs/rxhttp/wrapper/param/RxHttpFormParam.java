// Stand-in for RxHttp's form-POST request (not in the registry).
package rxhttp.wrapper.param;

import com.calnodor.aswef.identify.entity.ApiConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxHttpFormParam {

    private final String url;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /**
     * POSTs the form on the io scheduler. String.class gets the raw body, other types are parsed
     * with Gson; a non-2xx answer fails with an IOException carrying the server's error text.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        // The address is fixed when asClass is called: the identify.baseUrl system property, which
        // ReplacementServer.start sets, or else ApiConfig.baseUrl when that property is unset.
        // RxHttp itself does not read a system property; it takes its default domain from its own
        // configuration.
        String address = System.getProperty("identify.baseUrl", ApiConfig.baseUrl) + url;
        Map<String, Object> form = new LinkedHashMap<>(fields);
        return Observable.fromCallable(() -> {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> field : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                Object value = field.getValue();
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                boolean ok = code >= 200 && code < 300;
                String text = read(ok ? connection.getInputStream() : connection.getErrorStream());
                if (!ok) {
                    throw new IOException(errorText(code, text));
                }
                return type == String.class ? type.cast(text) : new Gson().fromJson(text, type);
            } finally {
                connection.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /**
     * The "error" text of a {"error":...} answer, else the status code and body.
     */
    private static String errorText(int code, String text) {
        try {
            JsonElement error = JsonParser.parseString(text).getAsJsonObject().get("error");
            if (error != null) {
                return error.getAsString();
            }
        } catch (RuntimeException ignored) {
            // Not the JSON error shape.
        }
        return "HTTP " + code + ": " + text;
    }
}
