/*
 * Shows one campaign passed in the start intent as a parcel under the "CampainHolder" key, picking
 * the cached image by the current orientation, and closes on either button. Accept builds a
 * MSG_ACCEPTED message carrying the same parcel and hands it to
 * AppMessagesManager.handleAppMessage, then tries to open the campaign's actionUrl with
 * ACTION_VIEW. The extra key must match the one CampaignLoader writes when it starts this screen
 * and reads back from the accepted message.
 */
package com.brivirel.appmessages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivirel.notepad.R;

/**
 * The campaign pop-up: the campaign's cached image (primary in portrait, secondary in landscape)
 * with accept and close. Accept hands the campaign back to the manager and opens its link.
 */
public class AppMessagesActivity extends Activity implements View.OnClickListener {

  /**
   * Set once in onCreate; onClick can use it without a null check because onCreate finishes before
   * adding listeners when it is missing.
   */
  private CampainHolder campaign;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent().getBooleanExtra("is_full_screen", false)) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    campaign = getIntent().getParcelableExtra("CampainHolder");
    // With no campaign extra the screen closes before any layout is set, so no button listeners
    // exist.
    if (campaign == null) {
      finish();
      return;
    }
    setContentView(R.layout.appmsg_activity);
    boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    ImageCache cache = ImageCache.getInstance();
    // Landscape reads the secondary image's url, portrait the primary's; with no cache instance or
    // nothing cached for that url, the image view keeps what the layout gives it.
    Bitmap image = cache == null ? null
        : cache.getCachedImage(landscape ? campaign.message.secondaryImage.url : campaign.message.primaryImage.url);
    if (image != null) {
      ((ImageView) findViewById(R.id.appmsg_image)).setImageBitmap(image);
    }
    findViewById(R.id.appmsg_accept).setOnClickListener(this);
    findViewById(R.id.appmsg_close).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.appmsg_accept) {
      Message msg = Message.obtain();
      msg.what = CampaignLoader.MSG_ACCEPTED;
      Bundle data = new Bundle();
      data.putParcelable("CampainHolder", campaign);
      msg.setData(data);
      // Reported before the link opens, so a click counts even when actionUrl is null or no app
      // can open it.
      AppMessagesManager.handleAppMessage(RESULT_OK, msg);
      if (campaign.message.actionUrl != null) {
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.message.actionUrl)));
          // Only reached after startActivity returned without throwing.
          AppMessagesManager manager = AppMessagesManager.getInstance();
          if (manager != null) {
            manager.preventNextOpen();
          }
        } catch (ActivityNotFoundException e) {
          // no app takes the link: the pop-up just closes
        }
      }
    }
    // Both buttons end here, so accept and close both dismiss the pop-up.
    finish();
  }
}
