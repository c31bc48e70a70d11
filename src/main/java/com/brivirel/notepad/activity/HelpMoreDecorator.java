/*
 * Restyles the screens of the shared help component for ActivityHelpMore. HelpDecorator calls it
 * for the header, middle and bottom layouts, and each override first lets the base class style the
 * view. The header's contents are replaced by the app's HeaderBar with its settings control
 * hidden. The web view in the middle layout gets the activity's background colour and
 * WebViewClient. The footer is hidden for Vendor.GOOGLE and Vendor.SAMSUNG builds; otherwise it
 * becomes two transparent buttons with a fixed height, a colour state list and the theme's medium
 * text size.
 */
package com.brivirel.notepad.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brivirel.help.BaseActivityHelp;
import com.brivirel.help.HelpDecorator;
import com.brivirel.notepad.R;
import com.brivirel.notepad.device.BuildConfig;
import com.brivirel.notepad.device.Vendor;
import com.brivirel.notepad.view.toolbar.HeaderBar;

class HelpMoreDecorator
        extends HelpDecorator {

    final ActivityHelpMore helpActivity;
    /**
     * Pixel height given to the footer and to both of its buttons.
     */
    final int buttonHeight;
    final Resources resources;

    HelpMoreDecorator(ActivityHelpMore activity, Context context, int buttonHeight,
                      Resources resources) {
        super(context);
        this.helpActivity = activity;
        this.buttonHeight = buttonHeight;
        this.resources = resources;
    }

    @Override
    public void stylizeHeaderLayout(View layout) {
        super.stylizeHeaderLayout(layout);
        RelativeLayout headerContainer = (RelativeLayout) layout;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // The height wraps the HeaderBar that replaces the base header views.
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Everything the base class placed in the header is dropped before the HeaderBar is added.
        headerContainer.removeAllViews();
        HeaderBar header = new HeaderBar(this.helpActivity);
        header.setSettingsVisibility(View.GONE);
        headerContainer.addView(header);
    }

    @Override
    public void stylizeMiddleLayout(View middleLayout) {
        super.stylizeMiddleLayout(middleLayout);
        // find the webview of the main html page
        helpActivity.mWebView = (WebView) middleLayout.findViewById(BaseActivityHelp.ID_WEBVIEW);
        // The web view and its container both take the activity's background colour.
        helpActivity.mWebView.setBackgroundColor(this.helpActivity.backgroundColor);
        middleLayout.setBackgroundColor(this.helpActivity.backgroundColor);
        // associate the html page customizator
        helpActivity.mWebView.setWebViewClient(this.helpActivity.webViewClient);
    }

    @Override
    public void stylizeBottom(View footerContainer) {
        // We hide footer bar for Google and Samsung
        if (BuildConfig.store == Vendor.GOOGLE
                || BuildConfig.store == Vendor.SAMSUNG) {
        	footerContainer.setVisibility(View.GONE);
        } else {
            super.stylizeBottom(footerContainer);
            // customize layout params and background
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) footerContainer.getLayoutParams();
            // The footer height matches the button heights set below.
            params.height = this.buttonHeight;
            footerContainer.setBackgroundColor(this.resources.getColor(R.color.gray_dark));
            // get references to the buttons
            Button helpBtn = (Button) footerContainer.findViewById(BaseActivityHelp.ID_BTN_HELP);
            Button moreBtn = (Button) footerContainer.findViewById(BaseActivityHelp.ID_BTN_MORE);
            // set the fonts and remove bckgnd from the button
            helpBtn.setBackgroundColor(Color.TRANSPARENT);
            moreBtn.setBackgroundColor(Color.TRANSPARENT);
            helpBtn.setTypeface(this.helpActivity.fonts.roboto);
            moreBtn.setTypeface(this.helpActivity.fonts.roboto);
            // edit layout
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) helpBtn.getLayoutParams();
            params2.height = this.buttonHeight;
            params2.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) moreBtn.getLayoutParams();
            params3.height = this.buttonHeight;
            params3.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // set text colors from a programmatically-built ColorStateList
            int normalStateColor = this.resources.getColor(R.color.help_more_btn_text);
            int selectedStateColor = this.resources.getColor(R.color.help_more_btn_text_selected);
            // A state list picks the first entry whose states all hold. Pressed and selected
            // buttons, and disabled ones, therefore get help_more_btn_text_selected, and other
            // enabled buttons the normal colour.
            ColorStateList colorStates = new ColorStateList(
                    new int[][]{new int[]{ android.R.attr.state_pressed },
                            new int[]{ android.R.attr.state_selected },
                            new int[]{ android.R.attr.state_enabled },
                            new int[]{ -android.R.attr.state_enabled }},
                    new int[]{ selectedStateColor, selectedStateColor, normalStateColor, selectedStateColor });
            helpBtn.setTextColor(colorStates);
            moreBtn.setTextColor(colorStates);
            // set medium text size to the button
            TypedValue textAppearance = new TypedValue();
            // Resolves the theme's textAppearanceMedium to a style resource, then reads that
            // style's textSize in pixels; the size is -1 when the style has no textSize.
            this.helpActivity.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, textAppearance, true);
            int[] textSizeAttr = { android.R.attr.textSize };
            int indexOfTextSizeAttr = 0;
            TypedArray attrs = this.helpActivity.obtainStyledAttributes(textAppearance.resourceId, textSizeAttr);
            int textsize = attrs.getDimensionPixelSize(indexOfTextSizeAttr, -1);
            // A TypedArray must be recycled once it has been read.
            attrs.recycle();
            // COMPLEX_UNIT_PX because getDimensionPixelSize has already converted the size to
            // pixels; a scaled unit would convert it a second time.
            helpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
            moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        }
    }
}
