/*
 * Runs the help and "more" web screen on top of BaseActivityHelp. onCreateLayout installs the
 * decorator and an English localization handler, and openHelp and openMore choose which page the
 * shared mWebView loads. Each page is looked up first as a local file, then as a localized asset,
 * then as the English asset. Each lifecycle callback runs a private helper that calls the
 * superclass plus app hooks (orientation lock, session start and end, message attach and detach,
 * SessionUtil). Every resume re-opens the help tab. Static methods map BuildConfig.store and
 * BuildConfig.isFree to an app name, a help URL and a help asset folder.
 */
package com.brivirel.notepad.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.amazon.android.Kiwi;
import com.brivirel.help.BaseActivityHelp;
import com.brivirel.help.HelpManager;
import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.billing.AppMessages;
import com.brivirel.notepad.activity.billing.BillingActivity;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.util.ViewUtils;
import com.brivirel.notepad.xternal.inter.SessionUtil;

import java.io.File;
import java.util.Locale;

/**
 * Help/More web screen. Store-specific names, URLs and paths come from BuildConfig.store. Every
 * lifecycle callback forwards to Kiwi after its local work.
 */
public class ActivityHelpMore extends BaseActivityHelp {
	
    RobotoTypefaces fonts = RobotoTypefaces.getInstance();
    private DeviceInfo deviceInfo = DeviceInfo.getInstance();
    
    /**
     * Applied to the WebView after each successful load call in openHelp and openMore.
     */
    int backgroundColor = Color.parseColor("#E6E6E6");
    WebViewClient webViewClient = new HelpMoreWebViewClient(this);
    
    private void onCreateActivityHelpMore(Bundle savedInstanceState) {	
    	super.onCreate(savedInstanceState);
    	BillingActivity.lockOrientation(this);
    	// Makes loaded pages start zoomed out to fit the screen width.
    	mWebView.getSettings().setLoadWithOverviewMode(true);
    }
    
    private void onStartActivityHelpMore() {
    	super.onStart();
    	// Paired with endFlurrySession in onStopActivityHelpMore, so each start and stop cycle
    	// opens and closes one session.
    	BillingActivity.startFlurrySession(this);
    }
    
    private void onResumeActivityHelpMore() {
        super.onResume();
    	AppMessages.attachMessages(this);
        // Simulates a tap on the help button, so every resume reloads the help tab even if the
        // "more" page was showing.
        onHelpClickListener.onClick(mBtnHelp);
        SessionUtil.onActivityResume();
    }
    
    private void onPauseActivityHelpMore() {
    	// Messages are detached before super.onPause, mirroring the attach that happens after
    	// super.onResume.
    	AppMessages.detachMessages(this);
    	super.onPause();
    	SessionUtil.onActivityPause();
    }
    
    private void onStopActivityHelpMore() {
    	super.onStop();
    	BillingActivity.endFlurrySession(this);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the current page so its layout matches the new configuration.
		mWebView.reload();
	}
	
	@Override
	public String getManufacturer() {
		return deviceInfo.getManufacturer().toString();
	}
	
	@Override
	public void onCreateLayout() {
		
		Context context = getApplicationContext();
		Resources res = context.getResources();
		// getDimension returns pixels as a float, and the cast truncates it, for example 47.9
		// becomes 47.
		int usableTouchObject = (int) res.getDimension(R.dimen.usable_touch_object);
		
		mHelpDecorator = new HelpMoreDecorator(this, this,
				usableTouchObject, res);
		
		// Only "en" is registered here, and locale changes are left to the base class to handle.
		addLocalization("en", new HelpMoreLocalizationHandler(this));
		setAutoHandleLocaleChange(true);
	}

    /**
     * Loads the "more" page: local copy first, then the localized asset, then the English asset.
     */
    @Override
    protected void openMore()
    {
        // The language code picks the page, for example "de": the local "de" file if it exists,
        // else the "de" asset, else the "en" asset.
        String lang = Locale.getDefault().getLanguage();

        // Uses the same name that openHelp registers, so page script sees the handler of whichever
        // tab was opened last.
        mWebView.addJavascriptInterface(mJSHandlerMore, "AndroidFunction");
        try {
            // The local path is computed twice, once for the existence check and once for the URL.
            if (new File(HelpManager.getMoreLocalPath(lang)).exists())
                mWebView.loadUrl("file:///" + HelpManager.getMoreLocalPath(lang));
            else if (ViewUtils.assetExists(this, HelpManager.getMoreAssetPath(lang)))
                mWebView.loadUrl("file:///android_asset/" + HelpManager.getMoreAssetPath(lang));
            else
                mWebView.loadUrl("file:///android_asset/" + HelpManager.getMoreAssetPath("en"));
            // Reached only when no exception was thrown before it.
            mWebView.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            // Any failure is logged, and the view keeps whatever it showed before.
            Logger.error(getClass(), e);
        }

    }

    @Override
    protected void openHelp() {

        String lang = Locale.getDefault().getLanguage();

        try {

            String localPath = HelpManager.getHelpLocalPath(lang);
            File fileFull = new File(localPath);
            // Registered before loadUrl so the page's script can call into mJSHandlerHelp once it
            // loads.
            mWebView.addJavascriptInterface(mJSHandlerHelp, "AndroidFunction");

            if (fileFull.exists()) {
                mWebView.loadUrl("file:///" + localPath);
            } else {
                String asset = HelpManager.getHelpAssetPath(lang);
                if (ViewUtils.assetExists(this, asset)) {
                    mWebView.loadUrl("file:///android_asset/" + asset);
                } else {
                    // The English asset is loaded without an existence check, as the final
                    // fallback.
                    asset = HelpManager.getHelpAssetPath("en");
                    mWebView.loadUrl("file:///android_asset/" + asset);
                }
            }

            mWebView.setBackgroundColor(backgroundColor);

        } catch (Exception e) {
            Logger.error(getClass(), e);
        }

    }

    /**
     * @return true if some installed app can send e-mail
     */
    final boolean hasEmailClient()
    {

        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, meaning
        // those an implicit startActivity could launch.
        PackageManager packageManager = this.getPackageManager();

        Intent testIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the ACTION_SEND matches to apps that handle e-mail
        // rather than every share target.
        testIntent.setType("message/rfc822");

        return packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

    }

    /*

       STORE-RELATED METHODS

     */

    public static String getAppName() {
		String name;
		// The default branch covers the AMAZON store and any other value.
		switch (BuildConfig.store) {
		case GOOGLE:
			name = "Notepad+ (GP)";
			break;
		case SAMSUNG:
			name = "Notepad+ (Samsung Edition)";
			break;
		default:
			name = "Notepad+ (Amazon Edition)";
		}
		return name;
	}
    
	public static String getHelpUrl() {
		String url;
		switch (BuildConfig.store) {
		case AMAZON:
			// isFree changes the result only in this case.
			if (BuildConfig.isFree)
				url = "http://staging.helpsite.example/notepad_amazon_free_v_1_0/help_en.html";
			else
				url = "http://www.helpsite.example/notepad_amazon_v1_1/";
			break;
		case GOOGLE:
			url = "http://www.helpsite.example/notepad_gp_full_v1_3/";
			break;
		case SAMSUNG:
			url = "http://staging.helpsite.example/notepad__samsung/";
			break;
		default:
			url = "http://www.helpsite.example/notepad_amazon_v1_1/";
		}
		return url;
	}
    
	public static String getHelpPath() {
		String path;
		switch (BuildConfig.store) {
		case AMAZON:
			if (BuildConfig.isFree)
				path = "help/amazon_free/";
			else
				path = "help/amazon_full/";
			break;
		case GOOGLE:
			path = "help/google_full/";
			break;
		case SAMSUNG:
			// This case reuses the folder of the case above, while getHelpUrl gives it its own
			// URL.
			path = "help/google_full/";
			break;
		default:
			path = "help/amazon_full/";
		}
		return path;
	}
	
	/**********************************************************************************************/
    // AMAZON KIWI SUPPORT
    /**********************************************************************************************/

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// As in the other Kiwi callbacks, the superclass runs only when Kiwi does not handle the
		// result.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// The helper finishes all superclass and app setup before Kiwi.onCreate runs.
    	onCreateActivityHelpMore(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog result = Kiwi.onCreateDialog(this, id);
		// A null result from Kiwi means this dialog id belongs to the superclass.
		return result != null ? result : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = Kiwi.onCreateDialog(this, id);
		// Kiwi receives only the id; args are used only by the superclass fallback.
		return result != null ? result : super.onCreateDialog(id, args);
	}
	
    @Override
    public void onDestroy() {
    	// Unlike the other lifecycle callbacks, onDestroy has no local helper and only chains the
    	// superclass and Kiwi.
    	super.onDestroy();
    	Kiwi.onDestroy(this);
    }
	
    @Override
    public void onPause() {
		onPauseActivityHelpMore();
		Kiwi.onPause(this);
    }
    
    @Override
    public void onResume() {
		onResumeActivityHelpMore();
		Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
		onStartActivityHelpMore();
		Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
		onStopActivityHelpMore();
		Kiwi.onStop(this);
    }


}
