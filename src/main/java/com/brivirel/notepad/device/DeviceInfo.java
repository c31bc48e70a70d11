/*
 * Lazily built singleton that measures the default display, CPU and screen configuration once and
 * caches the derived classes and pixel sizes. The constructor's steps run in a fixed order: vendor
 * detection feeds the performance tiering, and the portrait-normalized screen size feeds the
 * content and thumbnail sizes. Only getOrientation and getSizeForOrientation query the live
 * display again; the other getters return values captured at construction, so they do not follow
 * later rotation.
 */
package com.brivirel.notepad.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.brivirel.notepad.NotepadApplication;
import com.brivirel.notepad.R;
import com.brivirel.notepad.device2.Density;
import com.brivirel.notepad.device2.Orientation;
import com.brivirel.notepad.device2.PhoneModel;
import com.brivirel.notepad.device2.ScreenSize;
import com.brivirel.notepad.device2.Vendor;

import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class DeviceInfo {

	/**
	 * Raw display size in pixels, normalized so x is the shorter side.
	 */
	private Point size;
	/**
	 * Full portrait size minus the portrait action bar height.
	 */
	private Point contentSize;
	/**
	 * One third of the content size on each axis, with integer division.
	 */
	private Point thumbSize;

	private DisplayMetrics metrics;
	private Context context;

	private PhoneModel screenWidthClass;
	private ScreenSize screenSize;
	private Vendor manufacturer;
	private Density densityClass;
	private boolean lowPerformance;
	/**
	 * 800, 1200 or 1600, picked by detectPerformance; faster tiers get the smaller value.
	 */
	private long memoryBudget;
	private float widthDp;
	private float heightDp;

	private static DeviceInfo instance;

	/**
	 * detectManufacturer must run before detectPerformance, which reads the vendor, and
	 * computeScreenSize before computeSizes, which needs size and metrics.
	 */
	private DeviceInfo(Context context) {
		this.context = context;
		Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		this.metrics = new DisplayMetrics();
		display.getMetrics(this.metrics);
		detectManufacturer();
		detectPerformance();
		computeScreenSize(display);
		detectScreenLayout();
		computeDensityClass(metrics);
		computeSizes();
	}

	/**
	 * Uses the application context from NotepadApplication, so that must already exist before the
	 * first getInstance call.
	 */
	private static synchronized void createInstance() {
		instance = new DeviceInfo(NotepadApplication.getInstance().getApplicationContext());
	}

	/**
	 * Synchronized, so concurrent first calls still build only one instance.
	 */
	public static synchronized DeviceInfo getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	private void detectManufacturer() {
		// Case-insensitive substring match, e.g. "SAMSUNG Electronics" lowercases to a string
		// containing "samsung".
		if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("samsung"))
			this.manufacturer = Vendor.SAMSUNG;
		else if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("amazon"))
			this.manufacturer = Vendor.AMAZON;
		else this.manufacturer = Vendor.UNKNOWN;
	}

	private void detectPerformance() {
		int numberOfCores = Runtime.getRuntime().availableProcessors();
		int frequency = readMaxCpuFrequency();

		// First matching branch wins: the listed Amazon models are low tier whatever their cores;
		// 4 cores at 1600 MHz gives 800, 4 cores at 1500 MHz falls through to the next branch and
		// gives 1200, and one core or an unreadable frequency (-1) gives 1600.
		if (this.manufacturer == Vendor.AMAZON
				&& (Build.MODEL.contains("Kindle Fire")
				|| Build.MODEL.contains("KFOT")
				|| Build.MODEL.contains("KFTT")
				|| Build.MODEL.contains("KFJW"))) {

			this.lowPerformance = true;
			this.memoryBudget = 1600;

		} else if (numberOfCores == 4 && frequency > 1550) {
			this.lowPerformance = false;
			this.memoryBudget = 800;

		} else if (numberOfCores > 1 && frequency > 1450) {
			this.lowPerformance = false;
			this.memoryBudget = 1200;

		} else {
			this.lowPerformance = true;
			this.memoryBudget = 1600;
		}
	}

	/**
	 * Returns the highest frequency in MHz that cpu0 spent any time in, or -1 if the stats file
	 * cannot be opened or its first line fails to parse.
	 */
	private int readMaxCpuFrequency() {
		int result = -1;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
			String line;

			while ((line = reader.readLine()) != null) {
				// Each line holds a frequency in kHz and a time count, e.g. "1512000 340" becomes
				// 1512 MHz.
				String[] parts = line.split("\\s+");
				// Assertions are normally off on Android; a short line instead throws when
				// indexed, ending the loop with the maximum found so far.
				assert (parts.length == 2);
				// only frequencies the CPU actually spent time in count
				if (Integer.parseInt(parts[1]) > 0) {
					final int freq = Integer.parseInt(parts[0]) / 1000;
					if (freq > result) {
						result = freq;
					}
				}
			}
		} catch (Exception ex) {

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception endEx) {

				}
			}
		}

		return result;
	}

	private void computeScreenSize(Display display) {


		Point rawDisplaySize = getRawDisplaySize(display);

		// Swap to portrait, e.g. a raw 1920x1080 becomes size (1080, 1920).
		if (rawDisplaySize.x < rawDisplaySize.y) {
			this.size = rawDisplaySize;
		} else {
			this.size = new Point(rawDisplaySize.y, rawDisplaySize.x);
		}

		this.widthDp = this.size.x / this.metrics.density;
		this.heightDp = this.size.y / this.metrics.density;
		// Width classes use pixel width, not dp: with size.x 1080, widthDp at density 3.0 is 360,
		// but the class is S4 because 600 < 1080 < 1200.
		if (this.size.x < 480) {
			this.screenWidthClass = PhoneModel.S1;
		} else if (this.size.x < 600) {
			this.screenWidthClass = PhoneModel.S2;
		} else if (this.size.x == 600) {
			this.screenWidthClass = PhoneModel.S3;
		} else if (this.size.x > 600 && this.size.x < 1200) {
			this.screenWidthClass = PhoneModel.S4;
		} else if (this.size.x >= 1200 && this.size.x < 1537) {
			this.screenWidthClass = PhoneModel.S5;
		} else if (this.size.x >= 1537) {
			this.screenWidthClass = PhoneModel.S6;
		} else {
			this.screenWidthClass = PhoneModel.S1;
		}
	}

	private void detectScreenLayout() {
		final int screenLayout = this.context.getResources().getConfiguration().screenLayout;
		// Only the size bits of screenLayout are compared; any other size value yields UNKNOWN.
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			this.screenSize = ScreenSize.XLARGE;
		} else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			this.screenSize = ScreenSize.LARGE;
		} else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			this.screenSize = ScreenSize.NORMAL;
		} else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			this.screenSize = ScreenSize.SMALL;
		} else {
			this.screenSize = ScreenSize.UNKNOWN;
		}
	}

	private void computeDensityClass(DisplayMetrics metrics) {
		int dpi = metrics.densityDpi;

		// Exact equality on densityDpi; a value matching none of these constants leaves
		// densityClass null, which getDeviceInfo prints as "null".
		if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
			this.densityClass = Density.XXHIGHT;
		} else if (dpi == DisplayMetrics.DENSITY_XHIGH) {
			this.densityClass = Density.XHIGHT;
		} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
			this.densityClass = Density.HIGHT;
		} else if (dpi == DisplayMetrics.DENSITY_TV) {
			this.densityClass = Density.TV;
		} else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
			this.densityClass = Density.MEDIUM;
		} else if (dpi == DisplayMetrics.DENSITY_LOW) {
			this.densityClass = Density.LOW;
		}
	}

	@SuppressLint("NewApi")
	private Point getRawDisplaySize(Display display) {
		Point res = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Method getRawWidth = Display.class.getMethod("getRawWidth");
				Method getRawHeight = Display.class.getMethod("getRawHeight");
				res.x = (Integer) getRawWidth.invoke(display);
				res.y = (Integer) getRawHeight.invoke(display);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			display.getRealSize(res);
		} else {
			// Below 13:
			res.x = display.getWidth();
			res.y = display.getHeight();
		}

		return res;
	}

	@SuppressLint("NewApi")
	public int getActionBarHeight() {
		int result = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			TypedValue tv = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

			Configuration configuration = context.getResources().getConfiguration();
			// The value is resolved against a portrait configuration, so landscape calls still
			// return the portrait action bar height.
			configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
			Resources resources = new Resources(context.getAssets(), metrics, configuration);
			// A resourceId of 0 means the attribute held an inline dimension that must be
			// converted directly; otherwise the dimension is looked up by id.
			if (tv.resourceId == 0) {
				result = TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
			} else {
				result = (int) resources.getDimension(tv.resourceId);
			}

			if (getOrientation() == Orientation.LANDSCAPE) {
				configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
				resources = new Resources(context.getAssets(), metrics, configuration);
			}
		} else {
			result = (int) context.getResources().getDimension(R.dimen.action_bar_height);
		}

		return result;
	}

	private void computeSizes() {
		// Example: size (1080, 1920) with a 168 px action bar gives content (1080, 1752) and thumb
		// (360, 584).
		this.contentSize = new Point(this.size.x, this.size.y - getActionBarHeight());
		this.thumbSize = new Point(this.contentSize.x / 3, this.contentSize.y / 3);
	}

	public Vendor getManufacturer() {
		return manufacturer;
	}

	public boolean isLowPerformance() {
		return lowPerformance;
	}

	public long getMemoryBudget() {
		return memoryBudget;
	}

	public PhoneModel getScreenWidthClass() {
		return screenWidthClass;
	}

	public Point getSize() {
		return size;
	}

	public Point getContentSize() {
		return contentSize;
	}

	public Point getThumbSize() {
		return thumbSize;
	}

	public Point getSizeForOrientation() {
		// Works on a copy, so the cached size is not altered by the swap, e.g. (1080, 1920)
		// becomes (1920, 1080) in landscape.
		Point res = new Point(this.size);
		if (getOrientation() == Orientation.LANDSCAPE) {
			int tmp = res.x;
			res.x = res.y;
			res.y = tmp;
		}
		return res;
	}

	public ScreenSize getScreenSize() {
		return screenSize;
	}

	public Orientation getOrientation() {
		// Reads the display on each call, so it follows rotation; a square display counts as
		// portrait.
		Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point rawDisplaySize = getRawDisplaySize(display);
		return rawDisplaySize.x > rawDisplaySize.y ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
	}

	/**
	 * @return string with device specification
	 */
	public String getDeviceInfo() {
		// Leading blank lines and a dashed separator set the report apart from preceding text; the
		// version line is left out if the package lookup fails.
		StringBuilder sb = new StringBuilder();
		sb.append("\n\n\n--------\n");

		try {
			PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			sb.append("App version: ").append(pInfo.versionName).append(" (").append(pInfo.versionCode).append(")\n");
		} catch (PackageManager.NameNotFoundException e) {
		}

		sb.append("Screen Resolution: ").append(this.screenWidthClass).append(" [").append(this.size.x).append(",").append(this.size.y).append("]\n")
				.append("Screen size: ").append(this.screenSize).append(" [").append(this.densityClass).append("]\n")
				.append("OS Version: ").append(System.getProperty("os.version")).append(" [").append(Build.VERSION.INCREMENTAL).append("]\n")
				.append("OS API Level: ").append(Build.VERSION.SDK_INT).append("\n")
				.append("Device: ").append(Build.DEVICE).append(" [").append(Build.MANUFACTURER).append("]\n")
				.append("Model: ").append(Build.MODEL).append(" [").append(Build.PRODUCT).append("]");

		return sb.toString();
	}

	public boolean isAmazonTablet720p() {
		// Case-sensitive "Amazon", unlike detectManufacturer, and compares metrics captured at
		// construction, so a 720x1280 match needs the device to have been portrait then.
		return Build.MANUFACTURER.equals("Amazon")
				&& this.metrics.heightPixels == 1280
				&& this.metrics.widthPixels == 720
				&& this.metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH;
	}

	/**
	 * @return Is this device a KFTT model or a Kindle Fire
	 * @see #isKindleFire()
	 */
	public boolean isKindleFireTablet() {
		return Build.MODEL.equalsIgnoreCase("KFTT") || (isKindleFire());
	}

	public int getItemWidth() {
		Point point = getThumbSize();
		// Example: thumb width 360 and grid padding 16 give 328, and on SMALL or NORMAL screens
		// 328 * 1.5 truncates to 492.
		int itemWidth = point.x - (int) this.context.getResources().getDimension(R.dimen.notepads_grid_padding) * 2;
		switch (getScreenSize()) {
			case SMALL:
			case NORMAL:
				itemWidth *= 1.5;
				break;
			default:
				break;
		}
		return itemWidth;
	}

	public Point getNoteItemSize() {
		// Height keeps the thumb's aspect ratio: width 492 - 2*10 = 472, k = 472/360 ≈ 1.311,
		// height = (int)(584 * k) = 765.
		Point thumbSize = DeviceInfo.getInstance().getThumbSize();
		float marginLR = this.context.getResources().getDimension(R.dimen.notepads_grid_delete_btn_padding) * 2;
		int width = getItemWidth() - (int) marginLR;
		float k = (float) width / thumbSize.x;
		int height = (int) (thumbSize.y * k);

		return new Point(width, height);
	}

	/**
	 * @return Is the device model "Kindle Fire"
	 */
	public boolean isKindleFire() {
		return Build.MODEL.equalsIgnoreCase("Kindle Fire");
	}

	public float getUiScale() {
		// Returns 1 regardless of device.
		return 1.f;
	}
}
