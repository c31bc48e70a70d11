/*
 * A Handler bound to the looper the manager passes in, so its three messages run one at a time on
 * that thread. MSG_APP_START runs the whole session flow, MSG_SHOW shows a campaign passed as the
 * message object by showCampaignAsync, and MSG_ACCEPTED sends the click that AppMessagesActivity
 * reports. showCampaign blocks the thread while the images download, so queued messages wait
 * behind it for up to IMAGE_TIMEOUT_SECONDS. Run counts, shown versions and the cached campaign
 * list are all read and written through the manager.
 */
package com.brivirel.appmessages;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the SDK's handler thread: on a new session it loads the campaigns from the server,
 * keeps those whose conditions hold, prefetches the images of the first one and shows it; event
 * campaigns wait in the manager for onAppEvent.
 */
final class CampaignLoader extends Handler {

  static final int MSG_APP_START = 1;
  static final int MSG_ACCEPTED = 2;
  static final int MSG_SHOW = 3;
  /**
   * Bounds the wait for both image tasks together, not for each one.
   */
  private static final int IMAGE_TIMEOUT_SECONDS = 30;

  final AppMessagesManager manager;

  CampaignLoader(Looper looper, AppMessagesManager manager) {
    super(looper);
    this.manager = manager;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_APP_START:
        loadAndShow();
        break;
      case MSG_ACCEPTED:
        // The bundle key must match the one AppMessagesActivity uses; a missing parcel gives null,
        // which sendClick ignores.
        sendClick((CampainHolder) msg.getData().getParcelable("CampainHolder"));
        break;
      case MSG_SHOW:
        showCampaign((CampainHolder) msg.obj);
        break;
    }
  }

  void showCampaignAsync(CampainHolder campaign) {
    // Queues the campaign so showCampaign runs on this handler's thread after any message already
    // queued, whatever thread calls this.
    obtainMessage(MSG_SHOW, campaign).sendToTarget();
  }

  private void loadAndShow() {
    // When the manager does not report readiness the session is dropped: no run is counted and no
    // campaign shows.
    if (!manager.waitUntilInitialized()) {
      return;
    }
    // Counted before filtering, so getAppRuns in isAllowed already includes this session.
    manager.incrementAppRuns();
    JSONArray campaigns = loadCampaigns();
    ArrayList<CampainHolder> eventCampaigns = new ArrayList<CampainHolder>();
    CampainHolder first = null;
    for (int i = 0; i < campaigns.length(); i++) {
      try {
        CampainHolder campaign = new CampainHolder(campaigns.getJSONObject(i));
        if (!isAllowed(campaign)) {
          continue;
        }
        // Campaigns with eventCount above zero are only stored; of the others only the first
        // allowed one in server order shows, and later ones are ignored this session.
        if (campaign.eventCount > 0) {
          eventCampaigns.add(campaign);
        } else if (first == null) {
          first = campaign;
        }
      } catch (Exception e) {
        manager.log("campaign skipped: " + e);
      }
    }
    if (!eventCampaigns.isEmpty() && !manager.isEventVersionCurrent()) {
      manager.saveEventAppVersion();
    }
    // Called even with an empty list, so event campaigns from an earlier load are replaced.
    manager.setCampaigns(eventCampaigns);
    if (first != null) {
      showCampaign(first);
    }
  }

  /**
   * Asks the server for this app's campaigns; when that fails the last list received stands.
   */
  private JSONArray loadCampaigns() {
    try {
      String response = HttpRequester.postRequest(manager, manager.buildRequestParams("getCampaigns").toString());
      // A reply without a campaigns array throws here and falls back to the cache; the cache
      // changes only on full success.
      JSONArray campaigns = new JSONObject(response).getJSONArray("campaigns");
      manager.setJsonCache(campaigns);
      return campaigns;
    } catch (Exception e) {
      manager.log("campaigns not loaded: " + e);
      return manager.getJsonCache();
    }
  }

  /**
   * The campaign's conditions: its message type fits this screen, a rate prompt only while this
   * version is not rated, not shown before in this version, its app not installed yet, and enough
   * days and runs since the first run (of this version when byVersion).
   */
  boolean isAllowed(CampainHolder campaign) {
    // Bitwise match: a campaign messageType of 2 with a config mask of 1 gives 0 and is rejected;
    // a mask of 3 gives 2 and passes.
    if ((campaign.messageType & manager.getConfig().messageType) == 0) {
      return false;
    }
    if (campaign.type == CampaignType.RATE && manager.isRatedForCurrentVersion()) {
      return false;
    }
    // Passes when the stored shown version is "0" or the manager reports it outdated; any other
    // shown version blocks the campaign.
    if (!"0".equals(manager.getShownCampaignVersion(campaign.id)) && !manager.isCampaignVersionOutdated(campaign.id)) {
      return false;
    }
    if (campaign.packageName != null && manager.getDeviceInfo().isPackageInstalled(campaign.packageName)) {
      return false;
    }
    // Example: days 3 and runs 5, with 4 days and 2 runs since the first run, gives false; both
    // thresholds must be met.
    return manager.getDaysSinceFirstRun(campaign.byVersion) >= campaign.days
        && manager.getAppRuns(campaign.byVersion) >= campaign.runs;
  }

  private void showCampaign(CampainHolder campaign) {
    // Shared by both image tasks and the timeout path; any of them may set it.
    AtomicBoolean failed = new AtomicBoolean(false);
    ExecutorService pool = Executors.newFixedThreadPool(2);
    pool.submit(new PrimaryImageTask(this, campaign.message, failed));
    pool.submit(new SecondaryImageTask(this, campaign.message, failed));
    // shutdown accepts no new tasks but lets the two submitted ones finish; awaitTermination then
    // blocks this thread.
    pool.shutdown();
    try {
      if (!pool.awaitTermination(IMAGE_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
        onImageTimeout(failed);
      }
    } catch (InterruptedException e) {
      // An interrupted wait returns without showing or logging anything.
      return;
    }
    if (failed.get()) {
      manager.log("campaign " + campaign.id + ": images not loaded");
      return;
    }
    Intent intent = new Intent();
    // Same key AppMessagesActivity reads in onCreate.
    intent.putExtra("CampainHolder", campaign);
    manager.showActivity(intent, new CampaignHolderRunnable(this, campaign));
  }

  /** The image downloads took too long: the campaign counts as failed. */
  void onImageTimeout(AtomicBoolean failed) {
    manager.log("image timeout");
    failed.set(true);
  }

  /** Runs as the campaign's screen opens. */
  void markShown(CampainHolder campaign) {
    manager.markCampaignShown(campaign.id);
  }

  private void sendClick(CampainHolder campaign) {
    // No request without a campaign or a click address.
    if (campaign == null || campaign.message.clickUrl == null) {
      return;
    }
    try {
      // The body is the manager's request parameters with the campaign id added; a JSONException
      // there is only logged.
      JSONObject data = manager.buildRequestParams("campaignClick").put("campaignId", campaign.id);
      HttpRequester.sendMessageRequest(campaign.message.clickUrl, new CampaignData(data.toString()));
    } catch (JSONException e) {
      manager.log(e.toString());
    }
  }
}
