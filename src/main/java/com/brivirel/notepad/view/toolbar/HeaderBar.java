/*
 * Builds an app header bar by inflating the header_bar layout into this frame and wiring its icon,
 * back arrow, title, three content panels and settings button. The icon and title come from the
 * hosting Activity's manifest entry, or from the application's entry when the context is not an
 * Activity or the lookup fails. Taps on the icon and back arrow go to a BackClickListener. Taps on
 * the settings button go to a HeaderMenuClickListener, with a SharePopupWindow anchored to that
 * button. Each qualifying measure pass sets the first child's height to the device action bar
 * height.
 */
package com.brivirel.notepad.view.toolbar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.DeviceInfo;
import com.brivirel.notepad.device.Logger;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.brivirel.notepad.view.paint.settings.SharePopupWindow;

public class HeaderBar extends FrameLayout {

	private ImageView icon;
	private ImageView backIcon;
	private ImageView settingsIcon;
	protected SharePopupWindow settingsHelper;
	private TextView title;
	
	private ViewGroup leftPanel;
	private ViewGroup centerPanel;
	private ViewGroup rightPanel;
	
	private PackageManager packageManager;
	private PackageItemInfo packageInfo;

	public HeaderBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeaderBar(Context context) {
		super(context);
		init();
	}

	/**
	 * Called after super, so the click-listener fields are already set when attached here. The
	 * layout must be inflated before any findViewById, and packageManager and packageInfo must be
	 * set before updateHeader reads them.
	 */
	private void init() {
		
		RobotoTypefaces typefaces = RobotoTypefaces.getInstance();
		inflate(getContext(), R.layout.header_bar, this);
		icon = (ImageView) findViewById(R.id.icon);
		backIcon = (ImageView) findViewById(R.id.icon_back);
		// Back navigation starts enabled, so both the icon and the arrow respond to taps until a
		// caller turns it off.
		setBackEnabled(true);
		
		title = (TextView) findViewById(R.id.title);
		title.setTypeface(typefaces.roboto);

		leftPanel = (ViewGroup) findViewById(R.id.left_panel);
		centerPanel = (ViewGroup) findViewById(R.id.center_panel);
		rightPanel = (ViewGroup) findViewById(R.id.right_panel);

		settingsIcon = (ImageView) findViewById(R.id.settings_icon);
		settingsIcon.setOnClickListener(settingsClickListener);
		settingsHelper = new SharePopupWindow(settingsIcon);

		packageManager = getContext().getPackageManager();
		loadPackageInfo();		
		updateHeader();
	}

	/**
	 * Stores an ActivityInfo or ApplicationInfo; both are PackageItemInfo, so updateHeader can
	 * read either the same way.
	 */
	private void loadPackageInfo() {
		final Context context = getContext();
		if(getContext() instanceof Activity) {
			try {
				// The component is built from the Activity's own runtime class, which names its
				// manifest entry.
				packageInfo = context.getPackageManager().getActivityInfo(new ComponentName(context, context.getClass()), 0);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.error(this, e);
				// use application info
				packageInfo = context.getApplicationInfo();
			}
		} else {
			// use application info
			packageInfo = context.getApplicationInfo();
		}
	}

	/**
	 * Resets icon and title to the package defaults, replacing any value set earlier with setIcon
	 * or setTitle.
	 */
	public void updateHeader() {
		setIcon(packageInfo.loadIcon(packageManager));
		setTitle(packageInfo.loadLabel(packageManager));		
		settingsIcon.setImageResource(R.drawable.selector_settings_icon);
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setIcon(int drawableId) {
		icon.setImageResource(drawableId);
	}

	public void setIcon(Drawable d) {
		icon.setImageDrawable(d);
	}

	public ImageView getIconView() {
		return icon;
	}

	public ViewGroup getLeftPanel() {
		return leftPanel;
	}

	public ViewGroup getCenterPanel() {
		return centerPanel;
	}

	public ViewGroup getRightPanel() {
		return rightPanel;
	}

	public void setSettingsVisibility(int visibility) {
		settingsIcon.setVisibility(visibility);
	}

	/**
	 * Takes the button out of its parent and nulls both fields. updateHeader and
	 * setSettingsVisibility both use settingsIcon, so call them only before this.
	 */
	public void removeSettingsIcon() {
		settingsHelper = null;
		((ViewGroup) settingsIcon.getParent()).removeView(settingsIcon);
		settingsIcon = null;
	}

	/**
	 * Disabling hides the arrow and clears both listeners, so the app icon also stops acting as a
	 * back button.
	 */
	public void setBackEnabled(boolean enabled) {
		backIcon.setVisibility(enabled ? VISIBLE : GONE);
		if(enabled) {
			icon.setOnClickListener(backClickListener);
			backIcon.setOnClickListener(backClickListener);
		} else {
			icon.setOnClickListener(null);
			backIcon.setOnClickListener(null);			
		}
	}

	private View.OnClickListener backClickListener = new BackClickListener(this);

	private View.OnClickListener settingsClickListener = new HeaderMenuClickListener(this);
	
	int lastWidth = 0;
	int lastHeight = 0;
	TypedValue typedValue = new TypedValue();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both measure specs are cached. The height is reset only when width and height specs both
		// differ from the cached pair; both caches start at 0, so the first pass with nonzero
		// specs applies it.
		if(lastWidth != widthMeasureSpec && lastHeight != heightMeasureSpec) {
			lastWidth = widthMeasureSpec;
			lastHeight = heightMeasureSpec;

			int actionBarHeight = DeviceInfo.getInstance().getActionBarHeight();
			// The first child is the root added by inflate in init.
			getChildAt(0).getLayoutParams().height = actionBarHeight;

		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
