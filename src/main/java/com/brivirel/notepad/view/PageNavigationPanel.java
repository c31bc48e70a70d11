/*
 * Page navigation bar inflated from page_navigation_panel, with previous and next buttons around a
 * "current/count" label. setPage stores the numbers and refreshes the label, hiding the previous
 * button on page 1. Button clicks go out as PageDirection values to a listener held only through a
 * weak reference. Each constructor runs initViews, which must find the child views before
 * updatePageText touches them.
 */
package com.brivirel.notepad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirel.notepad.R;
import com.brivirel.notepad.device.RobotoTypefaces;

import java.lang.ref.WeakReference;

public class PageNavigationPanel extends RelativeLayout implements View.OnClickListener {

    private TextView pageIndexText;
    private ImageButton previousButton;
    private ImageButton nextButton;

    private RobotoTypefaces fontManager;

    /**
     * Page numbers start at 1, and setPage stores them as given, without range checks.
     */
    private int currentPage = 1;
    private int pageCount = 1;

    /**
     * Held weakly so the panel does not keep the listener alive; once the listener is collected,
     * clicks are dropped.
     */
    private WeakReference<PageNavigationListener> listenerRef;

    public PageNavigationPanel(Context context) {
        super(context);
        initViews();
    }

    public PageNavigationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PageNavigationPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        fontManager = RobotoTypefaces.getInstance();
        inflate(getContext(), R.layout.page_navigation_panel, this);
        previousButton = (ImageButton) findViewById(R.id.previous_page);
        previousButton.setOnClickListener(this);

        nextButton = (ImageButton) findViewById(R.id.next_page);
        nextButton.setOnClickListener(this);

        pageIndexText = (TextView) findViewById(R.id.page_index);
        pageIndexText.setTypeface(fontManager.roboto);
        updatePageText();
    }

    private void updatePageText() {
        // Only the previous button depends on the page; the next button stays visible on every
        // page, including the last. For example, page 3 of 7 shows "3/7" with both buttons.
        if (currentPage == 1) {
            previousButton.setVisibility(GONE);
        } else {
            previousButton.setVisibility(VISIBLE);
        }
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(currentPage).append("/").append(pageCount);
        pageIndexText.setText(stringBuilder.toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous_page: {
                dispatchDirection(PageDirection.PD_PREVIOUS);
                break;
            }
            case R.id.next_page: {
                dispatchDirection(PageDirection.PD_NEXT);
                break;
            }
        }
    }

    public void setPage(int page, int pageCount) {
        this.currentPage = page;
        this.pageCount = pageCount;
        updatePageText();
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    public boolean isLastPage() {
        // Also true when currentPage exceeds pageCount, such as page 5 of 4; with the default 1 of
        // 1 it is already true.
        return currentPage >= pageCount;
    }

    public void setListener(PageNavigationListener listener) {
        // The old reference is cleared before it is replaced; passing null stores a reference to
        // nothing, which disables dispatch.
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        listenerRef = new WeakReference<PageNavigationListener>(listener);
    }

    private void dispatchDirection(PageDirection direction) {
        if (listenerRef != null) {
            final PageNavigationListener observer = listenerRef.get();
            if (observer != null) {
                observer.onPageSwipe(direction);
            }
        }
    }
}
