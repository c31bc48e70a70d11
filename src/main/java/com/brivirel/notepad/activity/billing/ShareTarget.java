/*
 * Lists the share destinations; each keeps a string resource that is resolved to its label through
 * the application on every call.
 */
package com.brivirel.notepad.activity.billing;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.util.ViewUtils;

/**
* Share targets enum
*/
public enum ShareTarget {

   SM_MAIL(R.string.share_mail),
   /**
    * The photos label is chosen once, when the enum initialises, from ViewUtils.isAmazonDevice.
    */
   SM_PHOTOS(ViewUtils.isAmazonDevice() ? R.string.share_photos :  R.string.share_gallery),
   SM_PRINT(R.string.share_print),
   SM_OTHERS(R.string.share_more_apps);

   private int labelRes;

   ShareTarget(int labelRes) {
       this.labelRes = labelRes;
   }

   public String getLabel() {
       return NotepadApplication.getInstance().getString(labelRes);
   }
}
