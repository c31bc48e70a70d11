/*
 * Robolectric tests of the in-app message flow. Each test fills a CampaignServer with campaigns,
 * points an AppMessagesManager at it, attaches the screen activity through AppMessages, and checks
 * which AppMessagesActivity popup, if any, is started. The manager works through its
 * messageHandler, so the tests wait for it with drain and poll for popups and flags with short
 * sleeps.
 */
package com.brivirel.appmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.brivirel.appmessages.stub.CampaignServer;
import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.billing.AppMessages;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppMessagesTest {

  private static final String CODE = "test_app";
  private static final String SECRET = "0123456789abcdef";

  private CampaignServer server;
  private AppMessagesManager manager;
  private Activity screen;

  @Before
  public void setUp() throws Exception {
    // Starts with an empty campaign list; start replaces it for each test.
    server = new CampaignServer(0, CODE, SECRET, "[]");
    server.start();
    screen = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * The conditions text is pasted in right after the type, so it must start with a comma unless
   * empty. For example, campaign(1, "PROMO", ",\"runs\":1") gives
   * {"id":1,"type":"PROMO","runs":1,"message":{...}}.
   */
  private static String campaign(int id, String type, String conditions) {
    return "{\"id\":" + id + ",\"type\":\"" + type + "\"" + conditions + ",\"message\":{"
        + "\"primaryImage\":{\"url\":\"${base}/images/p" + id + ".png\"},"
        + "\"secondaryImage\":{\"url\":\"${base}/images/s" + id + ".png\"},"
        + "\"actionUrl\":\"market://details?id=com.brivirel.notepad\",\"clickUrl\":\"${base}/click\"}}";
  }

  /** The manager as AppMessages.showMessages builds it, with a working key and the stand-in's address. */
  private void start(String... campaigns) throws Exception {
    server.setCampaigns("[" + String.join(",", campaigns) + "]");
    AppMessagesConfig config = new AppMessagesConfigBuilder().setAppKey(CODE).setAppSecret(SECRET).setMessageType(1).build();
    // Overrides the request URL so that campaigns come from the server started in setUp.
    config.url = server.getBaseUrl() + "/campaigns";
    AppMessagesManager.init(config, RuntimeEnvironment.getApplication());
    manager = AppMessagesManager.getInstance();
    // Initialisation completes asynchronously; this polls for up to 200 × 50 ms = 10 s.
    for (int i = 0; i < 200 && !manager.initialized.get(); i++) {
      Thread.sleep(50);
    }
    assertTrue("initialized", manager.initialized.get());
  }

  /** Waits until the loader has handled everything sent to it so far. */
  private void drain() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // Relies on the loader running posts in order: the latch fires only after everything posted
    // before it has run.
    manager.messageHandler.post(done::countDown);
    assertTrue("the loader hangs", done.await(30, TimeUnit.SECONDS));
  }

  private Intent awaitPopup() throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      // peek leaves the intent queued, so later reads still see it. After 100 × 50 ms = 5 s it
      // gives up and returns null, which the negative tests expect.
      Intent intent = shadowOf(screen).peekNextStartedActivity();
      if (intent != null) {
        return intent;
      }
      Thread.sleep(50);
    }
    return null;
  }

  private static int campaignId(Intent popup) {
    assertEquals(AppMessagesActivity.class.getName(), popup.getComponent().getClassName());
    // The popup carries its campaign as a CampainHolder parcelable extra.
    return ((CampainHolder) popup.getParcelableExtra("CampainHolder")).id;
  }

  @Test
  public void newSessionShowsTheCampaignWhoseConditionsHold() throws Exception {
    // Campaign 2 needs 5 runs and campaign 1 needs 1, so only campaign 1's run condition holds,
    // even though it is listed second.
    start(campaign(2, "PROMO", ",\"runs\":5"), campaign(1, "PROMO", ",\"runs\":1"));
    AppMessages.enableMessages();
    AppMessages.attachMessages(screen);
    drain();
    Intent popup = awaitPopup();
    assertEquals(1, campaignId(popup));

    Activity shown = Robolectric.buildActivity(AppMessagesActivity.class, popup).setup().get();
    assertNotNull(((ImageView) shown.findViewById(R.id.appmsg_image)).getDrawable());
    // The shown mark is written some time after the popup opens; until then the version reads "0".
    for (int i = 0; i < 100 && "0".equals(manager.getShownCampaignVersion(1)); i++) {
      Thread.sleep(50);
    }
    assertFalse("marked shown", "0".equals(manager.getShownCampaignVersion(1)));
  }

  @Test
  public void appEventsCountTowardEventCampaigns() throws Exception {
    start(campaign(3, "PROMO", ",\"eventCount\":2"));
    AppMessages.enableMessages();
    AppMessages.attachMessages(screen);
    drain();
    // With eventCount 2, the first event leaves the count short and the second meets it.
    AppMessagesManager.onAppEvent();
    drain();
    assertNull(shadowOf(screen).peekNextStartedActivity());
    AppMessagesManager.onAppEvent();
    drain();
    assertEquals(3, campaignId(awaitPopup()));
  }

  @Test
  public void acceptedRateCampaignStopsRatePrompts() throws Exception {
    start(campaign(4, "RATE", ""));
    AppMessages.enableMessages();
    AppMessages.attachMessages(screen);
    drain();
    // getNextStartedActivity takes the popup off the queue, so the read below sees the intent the
    // accept click started.
    Intent popup = shadowOf(screen).getNextStartedActivity();
    Activity shown = Robolectric.buildActivity(AppMessagesActivity.class, popup).setup().get();
    shown.findViewById(R.id.appmsg_accept).performClick();
    assertTrue(shown.isFinishing());
    assertTrue(manager.isRatedForCurrentVersion());
    assertEquals("market", shadowOf(screen).getNextStartedActivity().getData().getScheme());

    // Forgetting that campaign 4 was shown leaves the rated flag as the only thing that can hold
    // it back in the next session.
    manager.removeShownCampaign(4);
    AppMessages.detachMessages(screen);
    // Idling past sessionTimeout plus 1 s lets the detach end the session, so the next attach
    // starts a new one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(manager.getConfig().sessionTimeout + 1000));
    AppMessages.attachMessages(screen);
    drain();
    assertNull(awaitPopup());
  }

  @Test
  public void nothingPopsUpOverTheSplashTheQueuedOneShowsOnTheGrid() throws Exception {
    start(campaign(5, "PROMO", ""));
    // Messages are disabled before attach, so the campaign is held back; enableMessages alone,
    // with no new attach or drain, then starts it.
    AppMessagesManager.disableMessages();
    AppMessages.attachMessages(screen);
    drain();
    assertNull(awaitPopup());
    AppMessages.enableMessages();
    assertEquals(5, campaignId(awaitPopup()));
  }

  @Test
  public void placeholderCredentialsRunOnWithoutMessages() throws Exception {
    // The config below keeps its own URL; the test only requires that attach and drain complete
    // and that no popup starts.
    CampaignServer service = new CampaignServer(8089, "YOUR_DEFAULT_PAID_APP_KEY", "YOUR_DEFAULT_PAID_APP_SECRET",
        "[" + campaign(6, "PROMO", "") + "]");
    service.start();
    try {
      // the config AppMessages.showMessages builds for this store (amazonPaid)
      AppMessagesManager.init(new AppMessagesConfigBuilder().setAppKey("YOUR_DEFAULT_PAID_APP_KEY")
          .setAppSecret("YOUR_DEFAULT_PAID_APP_SECRET").setDebugMode(false).setMessageType(1).build(),
          RuntimeEnvironment.getApplication());
      manager = AppMessagesManager.getInstance();
      AppMessages.enableMessages();
      AppMessages.attachMessages(screen);
      drain();
      assertNull(awaitPopup());
    } finally {
      service.stop();
    }
  }

  @Test
  public void deviceWithoutWifiAddressSendsItsOwnId() throws Exception {
    // The request's applicationOpenUDID must be derived from this ANDROID_ID through
    // OpenUdidGenerator.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4860");
    start();
    assertEquals(OpenUdidGenerator.getOpenUdid("5f3a9c1e7b2d4860"),
        manager.buildRequestParams("getCampaigns").getString("applicationOpenUDID"));
  }

  @Test
  public void campaignConditions() throws Exception {
    start();
    CampaignLoader loader = manager.messageHandler;
    // A RATE campaign without conditions is allowed from the start.
    assertTrue(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "RATE", "")))));
    // days and runs since the first run, of this version or overall
    assertFalse(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO", ",\"days\":3")))));
    // The false flag sets the overall day count, which satisfies plain days but not the byVersion
    // form.
    manager.setDaysSinceFirstRun(3, false);
    assertTrue(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO", ",\"days\":3")))));
    assertFalse(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO", ",\"days\":3,\"byVersion\":true")))));
    // The true flag sets this version's runs only, so byVersion runs 2 passes and overall runs 2
    // does not.
    manager.setAppRuns(2, true);
    assertTrue(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO", ",\"runs\":2,\"byVersion\":true")))));
    assertFalse(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO", ",\"runs\":2")))));
    // message type for this screen size, app already installed
    assertFalse(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO", ",\"messageType\":2")))));
    // A campaign naming the app's own package is refused.
    assertFalse(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO",
        ",\"package\":\"" + RuntimeEnvironment.getApplication().getPackageName() + "\"")))));
    // shown in this version: not again; shown in an older version: again
    manager.markCampaignShown(7);
    assertFalse(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO", "")))));
    // Rewriting the stored list replaces the entry markCampaignShown wrote, and save persists it
    // before the check.
    manager.storage.put("showedCompains", "[{\"id\":7,\"AppVer\":\"0.0.1\"}]");
    manager.storage.save();
    assertTrue(loader.isAllowed(new CampainHolder(new JSONObject(campaign(7, "PROMO", "")))));
    // rated: no rate prompt, other campaigns still
    manager.markRated();
    // markRated blocks only RATE campaigns.
    assertFalse(loader.isAllowed(new CampainHolder(new JSONObject(campaign(8, "RATE", "")))));
    assertTrue(loader.isAllowed(new CampainHolder(new JSONObject(campaign(8, "PROMO", "")))));
  }
}
