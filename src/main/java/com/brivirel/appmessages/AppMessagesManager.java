/*
 * Singleton that follows the activity lifecycle to decide when an in-app message may be shown, and
 * keeps the stored counters that campaigns are judged by. init builds the instance, starts a
 * background HandlerThread that drives a CampaignLoader, and runs InitTask on its own thread;
 * InitTask opens storage and sets initialized. The host calls onActivityResumed and
 * onActivityPaused from every activity: a new session sends MSG_APP_START to the loader, and a
 * continued session replays queued show work. Campaign display goes through showActivity, which
 * either launches AppMessagesActivity on the current activity or queues the work for later. The
 * storage-backed methods use storage, so they need InitTask to have finished first.
 */
package com.brivirel.appmessages;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.appmessages.advertising.Version;

public final class AppMessagesManager {

  /**
   * Lower-cased with an English locale so the check does not vary with the device locale, such as
   * the Turkish dotless i.
   */
  protected static boolean isAmazon = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("amazon");
  /**
   * Static, so an ID fetched by InitTask outlives a re-init and is fetched again only while it is
   * still null; buildRequestParams sends it only when it is set.
   */
  static String advertisingId = null;

  private static AppMessagesManager instance;
  /**
   * Null until init runs; every static entry point checks for null and does nothing then.
   */
  protected static synchronized AppMessagesManager getInstance() {
    return instance;
  }

  private final AppMessagesConfig config;
  protected AppMessagesConfig getConfig() {
    return config;
  }

  private final DeviceInfo deviceInfo;
  protected DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  /**
   * Runs on handlerThread's looper; shutdown removes its pending messages before the thread quits.
   */
  CampaignLoader messageHandler;
  protected final Context context;
  private HandlerThread handlerThread;
  /**
   * Weak so a paused or destroyed activity is not kept alive; it is cleared on pause, so null
   * means no activity is resumed.
   */
  private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
  protected Activity getCurrentActivity() {
    return currentActivity.get();
  }

  /**
   * Campaigns waiting for an app event; read and replaced only under sessionLock.
   */
  private ArrayList<CampainHolder> campaigns;

  private final Object sessionLock = new Object();
  /**
   * Elapsed-realtime milliseconds of the last pause, compared with config.sessionTimeout on the
   * next resume.
   */
  private long lastPauseTime = 0;
  /**
   * Assigned by InitTask; every prefs method below dereferences it, so those methods need
   * initialization to have completed.
   */
  AppPreferences storage;

  protected final Object prefsLock = new Object();
  /**
   * False by default, so showActivity queues everything until enableMessages is called.
   */
  private final AtomicBoolean messagesEnabled = new AtomicBoolean(false);

  /**
   * When set, the next resume in the same session neither sends the start message nor replays
   * pending tasks; a new session resets it.
   */
  private final AtomicBoolean preventNextOpenApp = new AtomicBoolean(false);
  volatile boolean initializing = false;
  final AtomicBoolean initialized = new AtomicBoolean(false);
  /**
   * Holds show work in pairs, the campaign runnable followed by its ShowActivityTask, and is
   * guarded by its own monitor.
   */
  private final LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

  protected ArrayList<String> cachedIds = new ArrayList<String>();
  protected JSONArray jsonCache = new JSONArray();
  protected JSONArray jsonPending = new JSONArray();
  /**
   * Guards cachedIds, jsonCache and jsonPending.
   */
  protected final Object cacheLock = new Object();

  /**
   * Activity hashCodes, -1 when none; lastTaskId stays -1 until the first resume, so that resume
   * always counts as a new task.
   */
  private int resumedContextId;
  private int pausedContextId;
  private int lastTaskId;

  private AppMessagesManager(AppMessagesConfig config, Application context, DeviceInfo deviceInfo) {
    this.config = config;
    this.context = context;

    resumedContextId = -1;
    pausedContextId = -1;
    lastTaskId = -1;

    // Starting one timeout in the past makes any elapsed time after boot exceed the timeout, so
    // the first comparison reports an expired session.
    lastPauseTime = -this.config.sessionTimeout;

    this.deviceInfo = deviceInfo;

    campaigns = new ArrayList<CampainHolder>();

    // Background-priority thread whose looper drives CampaignLoader; it lives until shutdown.
    handlerThread = new HandlerThread("AppMessagesHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    handlerThread.start();

    messageHandler = new CampaignLoader(handlerThread.getLooper(), this);

  }

  public synchronized static void init(AppMessagesConfig config, Application context) {
    init(config, context, new DeviceInfo(context));
  }

  /**
   * Synchronized on the class, so concurrent init calls run one after another; an older instance
   * is shut down before the new one replaces it.
   */
  protected synchronized static void init(AppMessagesConfig config, Application context, DeviceInfo deviceInfo) {
    if (instance != null) {
      instance.shutdown();
      instance = null;
    }
    instance = new AppMessagesManager(config, context, deviceInfo);
    instance.startInitThread();
  }

  /**
   * Runs InitTask on a new thread of its own; skipped once initialized is true.
   */
  private void startInitThread() {
    if (!initialized.get()) {
      new Thread(new InitTask(this)).start();
    }
  }

  /**
   * Ждем, пока случится инициализация AppMessages
   */
  protected boolean waitUntilInitialized() {
    log("checkIsInitiatedAndWait ...");
    // Loops because wait can return with initialized still false, after a spurious wake or a
    // failed InitTask, which still calls notifyAll. The check and the wait share the monitor
    // InitTask holds, so a notify cannot slip in between. Returns false only when interrupted.
    for (;;) {
      synchronized (initialized) {
        if (!initialized.get()) {
          try {
            initialized.wait();
          } catch (InterruptedException e) {
            return false;
          }
        } else
          break;
      }
    }
    return true;
  }

  /**
   * Retries initialization on a resume if an earlier attempt failed; skipped while InitTask
   * reports that it is running.
   */
  protected void lazyInitIfNeeded() {
    if (!initialized.get() && !initializing) {
      log("onResume: start Lazy Initiate ...");
      startInitThread();
    }
  }

  /**
   * Finishes a showing message activity, drops queued show work and loader messages, then quits
   * the looper; exceptions from finishing are ignored so the rest of the teardown still runs.
   */
  private void shutdown() {
	  try {
		  Activity currentActivity = getCurrentActivity();
		  if (currentActivity != null && currentActivity instanceof AppMessagesActivity)
			  currentActivity.finish();
	  } catch (Exception e) {
		  ;
	  }
    pendingTasks.clear();
    messageHandler.removeCallbacksAndMessages(null);
    handlerThread.interrupt();
    handlerThread.quit();
  }

  void log(String msg) {
    if (config.debugMode) {
      Log.d("AppMessagesSDK", msg);
    }
  }

  /**
   * AES keyed with the raw bytes of pass, so pass must encode to 16, 24 or 32 bytes; any caught
   * failure yields an empty array rather than an exception.
   */
  protected byte[] encrypt(String data, String pass) {
    byte[] result = new byte[0];
    try {
      SecretKeySpec secretKey = new SecretKeySpec(pass.getBytes(), "AES");
      Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
      c.init(Cipher.ENCRYPT_MODE, secretKey);
      result = c.doFinal(data.getBytes());
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Inverse of encrypt with the same key rule; the output is decoded as UTF-8, and any caught
   * failure returns an empty string.
   */
  protected String decrypt(byte[] rawData, String pass) {
    try {
      SecretKeySpec secretKey = new SecretKeySpec(pass.getBytes(), "AES");
      Cipher c = Cipher.getInstance("AES/ECB/PKCS7Padding");
      c.init(Cipher.DECRYPT_MODE, secretKey);
      byte[] decodedData = c.doFinal(rawData);
      return new String(decodedData, "utf8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
    } catch (BadPaddingException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * Records the app version at which a campaign was shown, in the showedCompains JSON array, and
   * only while the network is available. Every entry with a matching id gets its AppVer updated;
   * if none matched, a new id and AppVer entry is appended. The whole array is then saved.
   */
  protected void markCampaignShown(int id) {

    boolean isId = false;

    //UPDATE VERSION HERE IF FOUND
    if (deviceInfo.isNetworkAvailable()) {
      JSONArray arr = getShownCampaigns();
      for (int i = 0; i < arr.length(); i++) {
        try {
          JSONObject obj = arr.getJSONObject(i);
          // Ids are stored as numbers but read back with getString, which yields their text form
          // for parseInt.
          if (Integer.parseInt(obj.getString("id")) == id) {
            isId = true;
            obj.put("AppVer", deviceInfo.getAppVersion());
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      //ADD OBJECT IF NOT FOUND
      if (!isId) {
        JSONObject obj = new JSONObject();
        try {
          obj.put("id", id);
          obj.put("AppVer", deviceInfo.getAppVersion());
          arr.put(obj);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      storage.put("showedCompains", arr.toString());
      storage.save();
    }
  }

  /**
   * Rewrites the array without any entry carrying this id, so duplicates go too; entries that fail
   * to read as objects are dropped as well.
   */
  protected void removeShownCampaign(int id) {
    JSONArray arr = getShownCampaigns();
    JSONArray newArray = new JSONArray();
    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);
        if (Integer.parseInt(obj.getString("id")) != id) {
          newArray.put(obj);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    storage.put("showedCompains", newArray.toString());
    storage.save();
  }

  /**
   * Returns an empty array when nothing is stored or the stored text is not valid JSON, so callers
   * never get null.
   */
  protected JSONArray getShownCampaigns() {
    String arr = storage.getString("showedCompains", null);
    JSONArray shownArr = new JSONArray();
    if (arr != null) {
      try {
        shownArr = new JSONArray(arr);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return shownArr;
  }

  /**
   * "0" means the campaign has no recorded show; isCampaignVersionOutdated relies on that marker.
   */
  protected String getShownCampaignVersion(int id) {

    JSONArray arr = getShownCampaigns();

    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);
        if (Integer.parseInt(obj.getString("id")) == id) {
          return obj.getString("AppVer");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return "0";
  }

  /**
   * Adds the id to futureCompains at most once; an id already present returns before anything is
   * saved.
   */
  protected void addFutureCampaign(int id) {
    JSONArray arr = getFutureCampaigns();

    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);
        if (Integer.parseInt(obj.getString("id")) == id) {
          return;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    JSONObject obj = new JSONObject();
    try {
      obj.put("id", id);
      arr.put(obj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    storage.put("futureCompains", arr.toString());
    storage.save();

  }

  protected JSONArray getFutureCampaigns() {
    String arr = storage.getString("futureCompains", null);
    JSONArray futureArr = new JSONArray();
    if (arr != null) {
      try {
        futureArr = new JSONArray(arr);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return futureArr;
  }

  protected boolean isFutureCampaign(int id) {
    JSONArray arr = getFutureCampaigns();

    for (int i = 0; i < arr.length(); i++) {
      try {
        JSONObject obj = arr.getJSONObject(i);
        if (Integer.parseInt(obj.getString("id")) == id) {
          return true;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return false;
  }


  /**
   * Returns whole days since the stored first-run time, truncated, so 36 hours gives 1. A missing
   * key defaults to now, which gives 0. With byVersion the key carries the app version, so each
   * version keeps its own count.
   */
  protected int getDaysSinceFirstRun(boolean byVersion) {
    int days = 0;
    synchronized (prefsLock) {
      String key = byVersion ?
              "firstTime" + deviceInfo.getAppVersion()
              : "firstTime";

      String firstTimeString = storage.getString(key, String.valueOf(System.currentTimeMillis()));
      long firstTime = Long.valueOf(firstTimeString);
      long current = System.currentTimeMillis();
      days = (int) ((current - firstTime) / (24 * 3600 * 1000L));
    }
    return days;
  }

  /**
   * Stores now minus the given days as the first-run time, so getDaysSinceFirstRun returns that
   * many days right after; 0 restarts the count.
   */
  protected void setDaysSinceFirstRun(int days, boolean byVersion) {
    synchronized (prefsLock) {
      String key = byVersion ? "firstTime" + deviceInfo.getAppVersion() : "firstTime";
      // The cast to long is needed: 25 days is 2,160,000,000 ms, past the int maximum of
      // 2,147,483,647.
      storage.put(key,
              String.valueOf(System.currentTimeMillis() - ((long) days) * 3600 * 24 * 1000));
      storage.save();
    }
  }

  /**
   * Runs during initialization. Sets the global first-run time if it is absent, then, when the
   * stored revision is older than the installed version, restarts the per-version day and run
   * counters and records the new revision.
   */
  protected void checkAppRevision() {
    String oldAppRevision;
    synchronized (prefsLock) {
      oldAppRevision = storage.getString("appRev", "0");
    }
    log("old appRevision: " + oldAppRevision);
    if (storage.getString("firstTime", null) == null) {
      setDaysSinceFirstRun(0, false);
    }

    String currentRevision = deviceInfo.getAppVersion();
    log("current appRevision: " + currentRevision);

    if (compareVersions(oldAppRevision, currentRevision) == -1) {
      //RESET DAYS & RUN COUNT FOR NEW VERSION
      setDaysSinceFirstRun(0, true);
      setAppRuns(0, true);
      synchronized (prefsLock) {
        // Обновляем сохраненную версию приложения
        storage.put("appRev", currentRevision);
        // Если версия событийных кампаний сохранена и она старее текущей,
        // отмечаем обновление приложения
        String eventVerision = storage.getString("event_app_version", null);
        // Once set to "1" the flag stays; isAppUpdatedWithEvents reads it, and onAppEvent then
        // shows a single campaign.
        if (eventVerision != null && compareVersions(eventVerision, currentRevision) == -1) {
          storage.put("event_app_update", "1");
        }
        storage.save();
      }
    }
  }

  /**
   * Counts are stored as strings; a missing key reads as 0.
   */
  protected Integer getAppRuns(boolean byVersion) {
    synchronized (prefsLock) {
      String key = byVersion ?
              "appRuns" + deviceInfo.getAppVersion()
              : "appRuns";
      return Integer.valueOf(storage.getString(key, "0"));
    }
  }

  protected void setAppRuns(int runs, boolean byVersion) {
    synchronized (prefsLock) {
      String key = byVersion ? "appRuns" + deviceInfo.getAppVersion() : "appRuns";
      storage.put(key, String.valueOf(runs));
      storage.save();
    }
  }

  /**
   * Bumps both the total and the current-version run counters, but only while the network is
   * available.
   */
  protected void incrementAppRuns() {
    if (deviceInfo.isNetworkAvailable()) {
      int currentRuns = getAppRuns(false);
      setAppRuns(currentRuns + 1, false);
      currentRuns = getAppRuns(true);
      setAppRuns(currentRuns + 1, true);
    }
  }

  /**
   * Clears the campaigns waiting for events, so onAppEvent shows nothing more, and stores the
   * version that was rated.
   */
  protected void markRated() {
    setCampaigns(null);
    synchronized (prefsLock) {
      storage.put("rate_rev", deviceInfo.getAppVersion());
      storage.save();
    }
  }

  /**
   * True only while the stored rated version equals the installed one, so installing a new version
   * makes it false again.
   */
  protected boolean isRatedForCurrentVersion() {
    synchronized (prefsLock) {
      String revKey = "rate_rev";
      String rev = storage.getString(revKey, "0");
      return (compareVersions(rev, deviceInfo.getAppVersion()) == 0);
    }
  }

  /**
   * Per-version count of app events; the key includes the app version, so a new version starts at
   * 0.
   */
  protected Integer getEventRuns() {
    int runs = 0;
    synchronized (prefsLock) {
      String prefKey = "eventRuns" + deviceInfo.getAppVersion();
      runs = Integer.valueOf(storage.getString(prefKey, "0"));
    }
    return runs;
  }

  protected void setEventRuns(int runs) {
    synchronized (prefsLock) {
      String key = "eventRuns" + deviceInfo.getAppVersion();
      storage.put(key, String.valueOf(runs));
      storage.save();
    }
  }

	protected void saveEventAppVersion() {
		synchronized (prefsLock) {
			storage.put("event_app_version", deviceInfo.getAppVersion());
			storage.save();
		}
	}

  /**
   * Snapshot of the version, total days and total runs at this moment; the nested
   * getDaysSinceFirstRun and getAppRuns take prefsLock again, which Java monitors allow for the
   * thread already holding it.
   */
  protected void saveEventAppState() {
    synchronized (prefsLock) {
      storage.put("event_app_version", deviceInfo.getAppVersion());
      storage.put("event_app_days", String.valueOf(getDaysSinceFirstRun(false)));
      storage.put("event_app_runs", String.valueOf(getAppRuns(false)));
      storage.save();
    }
  }

  protected Integer getEventAppRuns() {
    String runsStr;
    synchronized (prefsLock) {
      runsStr = storage.getString("event_app_runs", "0");
    }
    return Integer.valueOf(runsStr);
  }

  protected Integer getEventAppDays() {
    String runsStr;
    synchronized (prefsLock) {
      runsStr = storage.getString("event_app_days", "0");
    }
    return Integer.valueOf(runsStr);
  }

  /**
   * Any stored value other than "0" counts as updated; checkAppRevision is the only writer shown,
   * and it writes "1".
   */
  protected boolean isAppUpdatedWithEvents() {
    synchronized (prefsLock) {
      String appUpdate = storage.getString("event_app_update", "0");
      return !appUpdate.equals("0");
    }
  }

  protected boolean isEventVersionCurrent() {
    synchronized (prefsLock) {
      String key = "event_app_version";
      String rev = storage.getString(key, "0");
      return (compareVersions(rev, deviceInfo.getAppVersion()) == 0);
    }
  }

  protected void incrementEventRuns() {
    setEventRuns(getEventRuns() + 1);
  }

  /**
   * Callers test only for -1, left before right, and for 0, equal.
   */
  private int compareVersions(String leftVer, String rightVer) {
    Version left = new Version(leftVer);
    Version right = new Version(rightVer);
    return left.compareVersion(right);
  }

  /**
   * Example: shown at 1.2 with 1.3 installed compares as -1, so the result is true; a campaign
   * never shown returns "0" and is never outdated.
   */
  protected boolean isCampaignVersionOutdated(int campaignId) {
    String prevVer = getShownCampaignVersion(campaignId);
    return (!prevVer.equals("0") && compareVersions(prevVer, deviceInfo.getAppVersion()) == -1);
  }

  /**
   * Replaces the list contents with the text form of each element; an empty array just clears it.
   */
  protected void setCachedIds(JSONArray json) {
    synchronized (cacheLock) {
      cachedIds.clear();
      if (json.length() > 0) {
        for (int i = 0; i < json.length(); i++) {
          try {
            cachedIds.add(json.get(i).toString());
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Returns the shared list itself, so later setCachedIds calls change what the caller holds.
   */
  protected ArrayList<String> getCachedIds() {
    synchronized (cacheLock) {
      return cachedIds;
    }
  }

  protected void setJsonCache(JSONArray json) {
    synchronized (cacheLock) {
      jsonCache = json;
    }
  }

  protected JSONArray getJsonCache() {
    synchronized (cacheLock) {
      return jsonCache;
    }
  }

  protected void setJsonPending(JSONArray json) {
    synchronized (cacheLock) {
      jsonPending = json;
    }
  }

  protected JSONArray getJsonPending() {
    synchronized (cacheLock) {
      return jsonPending;
    }
  }

  /**
   * Copies into the existing list under sessionLock so onAppEvent never sees it half replaced;
   * null just empties it.
   */
  protected void setCampaigns(ArrayList<CampainHolder> campaigns) {
    synchronized (sessionLock) {
      this.campaigns.clear();
      if (campaigns != null)
        this.campaigns.addAll(campaigns);
    }
  }

  /**
   * Called from each activity's resume. Records the activity, then decides whether a session
   * starts: a different task id, or a pause longer than sessionTimeout, starts one and drops
   * queued show work; otherwise the session continues. Example: timeout 30000, paused at 100000,
   * resumed at 125000 in the same task gives 25000, which is not greater, so the session resumes.
   */
  public static void onActivityResumed(Activity activity) {
    final AppMessagesManager instance = getInstance();
    if (instance != null) {
      instance.log(activity.getClass().getSimpleName() + ": onResume");
      instance.lazyInitIfNeeded();
      instance.log("onResume: last_task_id=" + instance.lastTaskId );
      instance.log("onResume: activity_task_id=" + activity.getTaskId() );
      instance.log("onResume: mPreventNextOpenApp=" + instance.preventNextOpenApp.get()) ;
      synchronized (instance.sessionLock) {
        boolean isNewSession = true;
        instance.currentActivity = new WeakReference<Activity>(activity);
        instance.resumedContextId = activity.hashCode();
        // The message activity is still recorded as current first, so showActivity sees it and
        // queues work instead of stacking another message.
        if (activity instanceof AppMessagesActivity) {
            instance.log("top activity AppMessagesActivity, ignore event");
            return;
        } else if (instance.lastTaskId != activity.getTaskId()) {
          instance.preventNextOpenApp.set(false);
          instance.lastTaskId = activity.getTaskId();
          instance.clearPendingTasks();
        } else if (SystemClock.elapsedRealtime() - instance.lastPauseTime
                > instance.getConfig().sessionTimeout) {
          instance.log("onResume: reset session state");
          instance.preventNextOpenApp.set(false);
          instance.clearPendingTasks();
        } else {
          instance.log("onResume: resume last session");
          isNewSession = false;
        }
        // preventNextOpen suppresses both the start message and the replay for this resume.
        boolean isMessage = !instance.preventNextOpenApp.get();
        if (isMessage) {

          if (isNewSession) {
            // новая сессия: сообщаем обработчику о старте приложения
            instance.log("onResume: MSG_APP_START passed");
            // Handled on the handler thread by CampaignLoader.
            instance.messageHandler.sendEmptyMessage(CampaignLoader.MSG_APP_START);
          } else {
            // продолжение сессии: показываем отложенные задачи, если они есть
            instance.log("onResume: if have pendingTasks, show it");
            instance.runPendingTasks();
          }
        }
      }
    }

  }

  /**
   * Clears the current activity so showActivity queues work while nothing is in front, and stamps
   * the pause time that the next resume's timeout check uses.
   */
  public static void onActivityPaused(Activity activity) {
    final AppMessagesManager instance = getInstance();
    if (instance != null) {
      synchronized (instance.sessionLock) {
        instance.log(activity.getClass().getSimpleName() + ": onPause");
        instance.log("isFinishing=" + activity.isFinishing());
        instance.log("mPausedContext=" + instance.pausedContextId);
        instance.log("mResumedContext=" + instance.resumedContextId);
        instance.log("mActivityContext=" + activity.hashCode());
        instance.resumedContextId = -1;
        instance.currentActivity.clear();
        instance.pausedContextId = activity.hashCode();
        instance.lastPauseTime = SystemClock.elapsedRealtime();
      }
    }
  }


  /**
   * Counts one app event, then picks campaigns by that count; ignored until initialized. The
   * counter goes up even when no campaigns are waiting.
   */
  public static void onAppEvent() {
    AppMessagesManager instance = getInstance();
    if(instance != null && instance.initialized.get()) {
      instance.log("On event called");
      instance.incrementEventRuns();
      synchronized (instance.sessionLock) {
        if(instance.campaigns.size() == 0) {
          instance.log("campains evet size = 0");
          return;
        }
        int runs = instance.getEventRuns();
        instance.log("On event runs: " + runs);
        if (instance.isAppUpdatedWithEvents()) {
          instance.log("App updated with events");
          // выбираем кампанию с наименьшим числом событий
          CampainHolder camp = instance.campaigns.get(0);
          for(CampainHolder pCamp: instance.campaigns) {
            camp = camp.eventCount <= pCamp.eventCount ? camp : pCamp;
          }
          instance.campaigns.clear();
          instance.messageHandler.showCampaignAsync(camp);
        } else {
          instance.log("App not updated with events");
          // Shows every campaign whose eventCount equals the new count: after the third event,
          // those with 3.
          for(CampainHolder pCamp: instance.campaigns) {
            instance.log("search campain: " + pCamp.eventCount);
            if (pCamp.eventCount == runs) {
              instance.log("showMessageAsync");
              instance.messageHandler.showCampaignAsync(pCamp);
            }
          }
        }
      }
    }
  }

  public static void disableMessages() {
    final AppMessagesManager instance = getInstance();
    if (instance != null) {
      instance.messagesEnabled.set(false);
    }
  }

  /**
   * Turning messages on replays the queued show work at once.
   */
  public static void enableMessages() {
    final AppMessagesManager instance = getInstance();
    if (instance != null) {
      instance.messagesEnabled.set(true);
      instance.runPendingTasks();
    }
  }

  /**
   * Works on the current singleton's queue, which need not be this object's.
   */
  protected void clearPendingTasks() {
    final AppMessagesManager instance = getInstance();
    if (instance != null) {
      synchronized (instance.pendingTasks) {
        instance.log("clearPendingtasks");
        instance.pendingTasks.clear();
      }
    }
  }

  /**
   * Acts only once initialized and only with at least two queued tasks. It takes the oldest pair,
   * a campaign runnable and its ShowActivityTask as showActivity queues them, and runs both at
   * once on a two-thread pool; any later pairs stay queued.
   */
  protected void runPendingTasks() {
    final AppMessagesManager instance = getInstance();
    if (instance != null && instance.initialized.get()) {
      synchronized (instance.pendingTasks) {
        if (instance.pendingTasks.size() >= 2) {
          instance.log("showMessage: pendingTasks amount: " + instance.pendingTasks.size());
          ExecutorService pool = Executors.newFixedThreadPool(2);
          pool.submit(pendingTasks.poll());
          pool.submit(pendingTasks.poll());
          pool.shutdown();
        }
      }
    }
  }

  /**
   * Shows now only if an ordinary activity is resumed and messages are enabled; otherwise the
   * runnable and a ShowActivityTask for the intent are queued as a pair for runPendingTasks.
   */
  protected void showActivity(Intent startIntent, Runnable runnable) {
    log("showActivity called ...");
    synchronized(sessionLock) {
      Activity currentActivity = getCurrentActivity();
      if (currentActivity == null || (currentActivity instanceof AppMessagesActivity) || !messagesEnabled.get()) {
        synchronized(pendingTasks) {
          log("showActivity: ADD pendingTask");
          pendingTasks.add(runnable);
          pendingTasks.add(new ShowActivityTask(this, startIntent));
        }
      } else {
        log("showActivity: show message");
        // The runnable runs on a pool thread while the activity start goes ahead on this one;
        // shutdown lets that thread end after its task.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        pool.submit(runnable);
        pool.shutdown();
        startMessageActivity(startIntent);
      }

    }
  }


  /**
   * Launches AppMessagesActivity from the current activity and copies whether that activity's
   * theme is fullscreen into the is_full_screen extra. Does nothing when no activity is current;
   * out-of-memory errors and other exceptions are swallowed, so callers get no error.
   */
  void startMessageActivity(Intent startIntent) {
    try {
      Activity context = getCurrentActivity();
      if(context != null) {
        boolean isFullScreen = false;
        TypedArray a = null;
        try {
          a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowFullscreen });
          isFullScreen = a.getBoolean(0, false);
        } finally {
          if (a != null) {
            // A TypedArray must be recycled after use, and finally does so even if reading fails.
            a.recycle();
          }
        }
        startIntent.setClass(context, AppMessagesActivity.class);
        startIntent.putExtra("is_full_screen", isFullScreen);
        context.startActivity(startIntent);
      }
    } catch (OutOfMemoryError oom) {
      System.gc();
    } catch (Exception e) {
      ;
    }
  }

  /**
   * Acts only on RESULT_OK with a message; a RATE campaign in the bundle marks the version as
   * rated before the message is forwarded to CampaignLoader.
   */
  static void handleAppMessage(int resultCode, Message msg) {
    final AppMessagesManager instance = getInstance();
    if (instance != null && resultCode == Activity.RESULT_OK && msg != null) {
      Bundle data = msg.getData();
      if (data != null) {
        CampainHolder camp = data.getParcelable("CampainHolder");
        if (camp != null && camp.type == CampaignType.RATE) {
          instance.markRated();
        }
      }
      instance.messageHandler.sendMessage(msg);
    }
  }

  protected void preventNextOpen() {
    preventNextOpenApp.set(true);
  }


  /**
   * Builds the common request body. The OpenUDID is left out when getDeviceId throws for lack of
   * the WiFi permission, and adsIdentifier is added only when InitTask obtained one. Any JSON
   * failure yields an empty object, never null.
   */
  protected JSONObject buildRequestParams(String methodName) {
    JSONObject data = null;
    try {
      data = new JSONObject();
      data.put("method", methodName);
      data.put("platform", "play");
      data.put("sdkVersion", deviceInfo.getSdkVersion());
      data.put("applicationCode", config.applicationCode);
      data.put("applicationVersion", deviceInfo.getAppVersion());
      data.put("osVersion", deviceInfo.getOsVersion());
      data.put("applicationLocale", deviceInfo.getLocale());
      data.put("resolution", deviceInfo.getResolution());
      try {
        data.put("applicationOpenUDID", OpenUdidGenerator.getOpenUdid(deviceInfo.getDeviceId()));
      } catch (UnsupportedOperationException e) {}
      if (advertisingId != null) {
        data.put("adsIdentifier",  advertisingId);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      data = new JSONObject();
    }
    return data;
  }

}
