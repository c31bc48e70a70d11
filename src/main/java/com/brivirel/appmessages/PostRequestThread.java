/*
 * A one-shot thread: the caller starts it and nothing waits on its result.
 */
package com.brivirel.appmessages;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the data to the url (with the tracking tail appended) and ignores the answer.
 */
final class PostRequestThread extends Thread {

  private final AppMessagesManager manager;
  private final String url;
  /**
   * Appended as is to url for the connection, while log lines show url without it.
   */
  private final String adjustTail;
  private final String data;

  PostRequestThread(AppMessagesManager manager, String url, String adjustTail, String data) {
    this.manager = manager;
    this.url = url;
    this.adjustTail = adjustTail;
    this.data = data;
  }

  @Override
  public void run() {
    HttpURLConnection con = null;
    try {
      con = (HttpURLConnection) new URL(url + adjustTail).openConnection();
      con.setDoOutput(true);
      con.setRequestMethod("POST");
      con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Milliseconds: 15 s to connect, 12 s for each read.
      con.setConnectTimeout(15000);
      con.setReadTimeout(12000);
      OutputStream out = con.getOutputStream();
      // The data goes out as UTF-8 bytes under a form content type, so it must already be
      // form-encoded.
      out.write(data.getBytes("UTF-8"));
      out.close();
      // getResponseCode completes the exchange; only the status code is logged.
      manager.log("Request " + url + ": " + con.getResponseCode());
    } catch (Exception e) {
      // Every failure ends in the log; nothing is retried or thrown.
      manager.log("Request " + url + " failed: " + e);
    } finally {
      if (con != null) {
        // Releases the connection on both the success and the failure path.
        con.disconnect();
      }
    }
  }
}
