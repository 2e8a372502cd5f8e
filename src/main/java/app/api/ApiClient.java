/*
 * Sends HTTP requests to paths under the base URL from UserStorage, tags each with a vcagent
 * header, reads the whole response and parses it with Gson into an ApiResult. request sends no
 * body, while requestWithBody first writes a UTF-8 JSON body. Every call opens its own connection
 * and disconnects it in finally. Any exception is reported to Crashlytics and printed, and the
 * caller gets null.
 */
package app.api;

import app.user.UserStorage;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.raltavo.andorid.voicechanger.api.models.ApiResult;

public class ApiClient {

    public final ApiResult request(String url, String method) {
        HttpURLConnection httpURLConnection = null;
        ApiResult apiResult = null;

        try {
            // The path is joined to the base URL by plain concatenation, so the caller must supply
            // any separating slash.
            httpURLConnection = (HttpURLConnection) new URL(UserStorage.getBaseUrl() + url).openConnection();
            httpURLConnection.setRequestMethod(method);
            httpURLConnection.addRequestProperty("vcagent", "net.raltavo.voicechanger");
            // For an HTTP error status, getInputStream throws, so the method ends in the catch
            // block and returns null.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String payload = "";
            String line = "";
            // readLine drops line terminators, so a multi-line response is joined with no newlines
            // before parsing.
            while ((line = bufferedReader.readLine()) != null) {
                payload += line;
            }
            apiResult = (new Gson()).fromJson(payload, ApiResult.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return apiResult;
    }

    public final ApiResult requestWithBody(String url, String body, String method) {
        HttpURLConnection httpURLConnection = null;
        ApiResult apiResult = null;
        String payload = "";
        try {
            httpURLConnection = (HttpURLConnection) new URL(UserStorage.getBaseUrl() + url).openConnection();
            httpURLConnection.setRequestMethod(method);
            // The length counts UTF-8 bytes, not characters, to match the writer below. For
            // example, "é" adds 2 bytes. A null body throws here and yields null.
            httpURLConnection.addRequestProperty("Content-Length", body.getBytes(StandardCharsets.UTF_8).length + "");
            httpURLConnection.addRequestProperty("Content-Type", "application/json");
            httpURLConnection.addRequestProperty("vcagent", "net.raltavo.voicechanger");
            httpURLConnection.setDoOutput(true);

            OutputStreamWriter writer = new OutputStreamWriter(httpURLConnection.getOutputStream(), StandardCharsets.UTF_8);
            writer.write(body);
            // Flushing pushes the buffered characters into the request before the response is
            // read.
            writer.flush();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                payload += line;
            }
            apiResult = (new Gson()).fromJson(payload, ApiResult.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            if(httpURLConnection != null){
                httpURLConnection.disconnect();
            }
        }
        return apiResult;
    }

}
