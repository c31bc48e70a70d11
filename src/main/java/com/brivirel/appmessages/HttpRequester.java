/*
 * Sends the SDK's network requests. sendMessageRequest and sendPromoRequest start a
 * PostRequestThread with the payload and the "adjust_tail" value stored in the "AdjustPromoHelper"
 * preferences. postRequest and getRequest make the blocking HTTP calls themselves. postRequest
 * encrypts the body with the configured key, posts it to the configured URL and decrypts a
 * Base64-encoded reply. getRequest fetches a URL and returns its body as text, and both log the
 * request and the result through the manager.
 */
package com.brivirel.appmessages;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Base64InputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import lombok.SneakyThrows;

public final class HttpRequester {

    /**
     * Built once when the class loads, from device build properties, and sent as the User-Agent by
     * both request methods.
     */
    private final static String userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + Build.MANUFACTURER + "; " + Build.MODEL + "; Build/" + System.getProperty("os.version");

    public static void sendMessageRequest(String url, CampaignData campaignData) {
        sendPromoRequest(url, campaignData.requestData);
    }

    public static void sendPromoRequest(String url, String data) {
        final AppMessagesManager am = AppMessagesManager.getInstance();
        // While the manager instance is null, the request is dropped without any error.
        if (am != null) {
            final SharedPreferences prefs = am.context.getSharedPreferences("AdjustPromoHelper", Context.MODE_PRIVATE);
            // A missing key gives an empty string, so the thread always receives a non-null tail.
            final String adjustTail = prefs.getString("adjust_tail", "");
            startRequestThread(am, url, data, adjustTail);
        }
    }

    private static void startRequestThread(AppMessagesManager am, String url, String data, String adjustTail) {
        final PostRequestThread thread = new PostRequestThread(am, url, adjustTail, data);
        thread.start();
    }


    /**
     * Запрос с шифрованием данных.
     * @param request данне для отправки
     * @return - результат
     */
    @SneakyThrows
    static String postRequest(AppMessagesManager am, String request) {
        am.log("Request: " + request);
        final AppMessagesConfig config = am.getConfig();

        // The body is encrypted before the connection opens so that its byte length can be sent as
        // Content-Length.
        final byte[] requestEncripted = am.encrypt(request, config.key);

        final URL serverUrl = new URL(config.url);
        final HttpURLConnection con = (HttpURLConnection) serverUrl.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("amApplicationCode", config.applicationCode);
        con.setRequestProperty("User-Agent", userAgent);
        con.setUseCaches(false);
        // These are 15 s to connect and 12 s per read; because of @SneakyThrows, a timeout's
        // IOException reaches the caller without being declared.
        con.setConnectTimeout(15000);
        con.setReadTimeout(12000);
        con.setRequestProperty("Content-Length", String.valueOf(requestEncripted.length));
        final DataOutputStream output = new DataOutputStream(con.getOutputStream());
        output.write(requestEncripted);
        // Closing the stream finishes sending the body, which must happen before the response is
        // read.
        output.close();
        final InputStream input = con.getInputStream();
        // The reply is decoded from Base64 as it streams, so the buffer collects the raw encrypted
        // bytes that decrypt expects.
        final Base64InputStream base64InputStream = new Base64InputStream(input, Base64.DEFAULT);
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int count;

        while ((count = base64InputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        base64InputStream.close();
        con.disconnect();

        // The key is read from the config again here, so it must still match the key used by
        // encrypt above.
        String response = am.decrypt(outputStream.toByteArray(), am.getConfig().key);
        am.log("Result: " + response);
        return response;
    }

    /**
     * Отправка "GET" запроса
     */
    @SneakyThrows
    static String getRequest(AppMessagesManager am, String urlStr, boolean hold) {
        am.log("Request: " + urlStr);
        final URL urlObj = new URL(urlStr);
        final HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
        // With redirects off, a redirect reply is read as it is instead of being followed to its
        // target.
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod("GET");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("User-Agent", userAgent);
        con.setUseCaches(false);
        con.setConnectTimeout(15000);
        con.setReadTimeout(12000);

        final String result = readResponse(con);
        am.log("Result: " + result);
        if (!hold) con.disconnect();
        return result;
    }

    // Читаем результат запроса
    private static String readResponse(HttpURLConnection urlConnection) {
        // Stays null on any failure; on OutOfMemoryError a garbage collection is also requested
        // before null is returned.
        String response = null;
        InputStream in = null;
        try {
            final StringBuffer buffer = new StringBuffer();

            in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            response = buffer.toString();

        } catch (OutOfMemoryError e1) {
            System.gc();
        } catch (Exception e2) {
            // результат остаётся null
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        return response;
    }
}
