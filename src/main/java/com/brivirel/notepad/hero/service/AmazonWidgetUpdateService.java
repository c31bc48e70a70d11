/*
 * Rebuilds the hero widget each time the service is started, ignoring the contents of the intent.
 * IntentService calls onHandleIntent on its worker thread, so the thumbnail drawing and file
 * writes in initAmazonWidget stay off the main thread.
 */
package com.brivirel.notepad.hero.service;

import android.app.IntentService;
import android.content.Intent;

import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.hero.HeroWidgetUtil;

public class AmazonWidgetUpdateService extends IntentService {

    public AmazonWidgetUpdateService() {
        super(AmazonWidgetUpdateService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.error(AmazonWidgetUpdateService.class, "onHandleIntent()");
        HeroWidgetUtil.getInstance().initAmazonWidget();
    }
}
