/*
 * Builds the help screen's view tree in code during onCreate: the subclass's onCreateLayout runs
 * first to supply a decorator and per-language handlers, then the header shows the app's label,
 * the footer holds two buttons and the middle holds a JavaScript-enabled WebView between them.
 * After the decorator styles the three parts and the view is set, the handler for the current
 * language runs, and again on configuration changes when auto handling is on. Footer taps and
 * JSHandler calls go through the same click listeners, which mark the pressed button selected and
 * call the subclass's openHelp or openMore.
 */
package com.brivirel.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Help screen built in code: a header, a WebView (id 50) in the middle and a footer with the Help
 * (id 10) and More (id 30) buttons. The subclass names the pages and sets the decorator in
 * onCreateLayout.
 */
public abstract class BaseActivityHelp extends Activity {

    /**
     * These ids anchor the RelativeLayout rules; the public ones let subclasses look up the
     * buttons and the WebView by id.
     */
    private static final int ID_HEADER = 1;
    public static final int ID_BTN_HELP = 10;
    private static final int ID_FOOTER = 20;
    public static final int ID_BTN_MORE = 30;
    private static final int ID_MIDDLE = 40;
    public static final int ID_WEBVIEW = 50;

    public WebView mWebView;
    public Button mBtnHelp;
    public Button mBtnMore;
    protected HelpDecorator mHelpDecorator;
    protected View mMainLayout;
    protected final Object mJSHandlerHelp = new JSHandler();
    protected final Object mJSHandlerMore = new JSHandler();

    private final Map<String, LocalizationHandler> localizations = new HashMap<String, LocalizationHandler>();
    private boolean autoHandleLocaleChange;
    /**
     * The language last applied by localize, compared on configuration changes to skip repeat
     * work.
     */
    private String localeCode;

    protected final View.OnClickListener onHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selection is updated before the subclass loads its page.
            selectButton(mBtnHelp);
            openHelp();
        }
    };

    protected final View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectButton(mBtnMore);
            openMore();
        }
    };

    public abstract String getManufacturer();

    /** Sets mHelpDecorator and the localizations before the layout is built. */
    public abstract void onCreateLayout();

    protected abstract void openHelp();

    protected abstract void openMore();

    public void addLocalization(String localeCode, LocalizationHandler handler) {
        // Keyed by language code such as "en"; a second call with the same code replaces the
        // earlier handler.
        localizations.put(localeCode, handler);
    }

    public void setAutoHandleLocaleChange(boolean autoHandle) {
        autoHandleLocaleChange = autoHandle;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything below reads mHelpDecorator; a subclass that leaves it null gets
        // the default styling.
        onCreateLayout();
        if (mHelpDecorator == null) {
            mHelpDecorator = new HelpDecorator(this);
        }

        RelativeLayout root = new RelativeLayout(this);
        mMainLayout = root;

        RelativeLayout header = new RelativeLayout(this);
        header.setId(ID_HEADER);
        TextView title = new TextView(this);
        // The header title is the app's label from its application info.
        title.setText(getApplicationInfo().loadLabel(getPackageManager()));
        header.addView(title);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        root.addView(header, headerParams);

        RelativeLayout footer = new RelativeLayout(this);
        footer.setId(ID_FOOTER);
        mBtnHelp = addFooterButton(footer, ID_BTN_HELP, "Help", onHelpClickListener, RelativeLayout.ALIGN_PARENT_LEFT);
        mBtnMore = addFooterButton(footer, ID_BTN_MORE, "More", onMoreClickListener, RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(footer, footerParams);

        RelativeLayout middle = new RelativeLayout(this);
        middle.setId(ID_MIDDLE);
        mWebView = new WebView(this);
        mWebView.setId(ID_WEBVIEW);
        mWebView.getSettings().setJavaScriptEnabled(true);
        middle.addView(mWebView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // BELOW and ABOVE make the middle fill only the space between header and footer, which is
        // why both get their ids first.
        middleParams.addRule(RelativeLayout.BELOW, ID_HEADER);
        middleParams.addRule(RelativeLayout.ABOVE, ID_FOOTER);
        root.addView(middle, middleParams);

        // Styling happens after all three parts exist and before setContentView, so a decorator
        // sees the finished tree.
        mHelpDecorator.stylizeHeaderLayout(header);
        mHelpDecorator.stylizeMiddleLayout(middle);
        mHelpDecorator.stylizeBottom(footer);
        setContentView(root);

        // getLanguage keeps only the language part, e.g. "en" for en_US, so handlers are
        // registered per language.
        localeCode = Locale.getDefault().getLanguage();
        localize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String language = Locale.getDefault().getLanguage();
        // Example: with auto handling on and localeCode "en", a switch to "de" stores "de" and
        // runs its handler; without a "de" handler the views stay as they were, but "de" is still
        // stored. With auto handling off nothing changes.
        if (autoHandleLocaleChange && !language.equals(localeCode)) {
            localeCode = language;
            localize();
        }
    }

    private void localize() {
        // No handler for the language means the views are left as they are.
        LocalizationHandler handler = localizations.get(localeCode);
        if (handler != null) {
            handler.onLocaleChanged(localeCode, mMainLayout);
        }
    }

    private Button addFooterButton(RelativeLayout footer, int id, String text, View.OnClickListener listener, int alignRule) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(alignRule);
        footer.addView(button, params);
        return button;
    }

    private void selectButton(Button button) {
        // Exactly one button ends up selected: passing mBtnMore clears Help and selects More.
        mBtnHelp.setSelected(button == mBtnHelp);
        mBtnMore.setSelected(button == mBtnMore);
    }

    /**
     * Called by the pages as AndroidFunction: switches between the two pages and tells the device.
     */
    class JSHandler {

        @JavascriptInterface
        public void openHelp() {
            // JavaScript-interface methods run on a WebView background thread, so the click is
            // posted to the UI thread, where views may be touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onHelpClickListener.onClick(mBtnHelp);
                }
            });
        }

        @JavascriptInterface
        public void openMore() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onMoreClickListener.onClick(mBtnMore);
                }
            });
        }

        @JavascriptInterface
        public String getManufacturer() {
            // Answers directly on the calling thread and returns the subclass's value to the page.
            return BaseActivityHelp.this.getManufacturer();
        }
    }
}
