// Stands in for the promotion service: a loopback HTTP server with campaigns and their images, for tests and the README.
package com.brivirel.appmessages.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * POST /campaigns: the body is the app's request, AES/ECB-encrypted with the app secret, sent
 * with the header amApplicationCode; the answer is Base64 of {"campaigns":[...]} encrypted the
 * same way. A request that does not decrypt with the secret, or names another app, gets 403.
 * In the campaigns text "${base}" stands for this server's address.
 * GET /images/NAME.png: a plain solid-colour PNG. POST /click: the click report, answered 200.
 */
public final class CampaignServer {

  private final HttpServer server;
  private final String applicationCode;
  private final SecretKeySpec key;
  private volatile String campaigns;

  public CampaignServer(int port, String applicationCode, String secret, String campaigns) throws IOException {
    this.applicationCode = applicationCode;
    this.key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES");
    this.campaigns = campaigns;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/campaigns", this::campaigns);
    server.createContext("/images/", this::image);
    server.createContext("/click", exchange -> reply(exchange, 200, new byte[0]));
  }

  public void setCampaigns(String campaigns) {
    this.campaigns = campaigns;
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void start() {
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void campaigns(HttpExchange exchange) throws IOException {
    byte[] request = exchange.getRequestBody().readAllBytes();
    byte[] answer;
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      String plain = new String(cipher.doFinal(request), StandardCharsets.UTF_8);
      if (!applicationCode.equals(exchange.getRequestHeaders().getFirst("amApplicationCode"))
          || !plain.contains("\"applicationCode\":\"" + applicationCode + "\"")) {
        throw new SecurityException("unknown application");
      }
      String json = "{\"campaigns\":" + campaigns.replace("${base}", getBaseUrl()) + "}";
      cipher.init(Cipher.ENCRYPT_MODE, key);
      answer = Base64.getEncoder().encode(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      reply(exchange, 403, new byte[0]);
      return;
    }
    reply(exchange, 200, answer);
  }

  private void image(HttpExchange exchange) throws IOException {
    BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
    int rgb = new Color(exchange.getRequestURI().getPath().hashCode() | 0x404040).getRGB();
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    reply(exchange, 200, png.toByteArray());
  }

  private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  /** java ... CampaignServer PORT APP_CODE APP_SECRET CAMPAIGNS_JSON_FILE */
  public static void main(String[] args) throws IOException {
    CampaignServer server = new CampaignServer(Integer.parseInt(args[0]), args[1], args[2],
        new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
    server.start();
    System.out.println("campaigns at " + server.getBaseUrl() + "/campaigns");
  }
}
