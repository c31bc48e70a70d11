/*
 * Shows a swipeable guide in a ViewPager with a circle page indicator and one close button whose
 * label depends on the "first_start" extra that start() puts in the launch intent. When started
 * first, the button reads skip until the last page is selected and then switches to close.
 * Otherwise it reads close from the beginning and, on Honeycomb or later, a touch outside the
 * window finishes the screen. Each lifecycle callback runs the superclass work first (through
 * private helpers for create and destroy) and then forwards to Kiwi, while result and dialog
 * callbacks give Kiwi the first chance.
 */
package com.brivirel.notepad.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.amazon.android.Kiwi;
import com.brivirel.notepad.R;
import com.brivirel.notepad.activity.billing.BillingActivity;
import com.brivirel.notepad.activity.billing.GuidePagerAdapter;
import com.brivirel.notepad.device.RobotoTypefaces;
import com.viewpagerindicator.CirclePageIndicator;

public class ActivityGuide extends BillingActivity implements ViewPager.OnPageChangeListener
{

    private GuidePagerAdapter pagerAdapter;
    private Button            closeButton;

    /**
     * Set once in onCreate from the intent extra, then read by onPageSelected to decide whether
     * the skip label should turn into close.
     */
    private boolean           firstStart;

    @SuppressLint("NewApi")
	private void onCreateActivityGuide(Bundle savedInstanceState)
    {
        // Runs inside the helper so that onCreate can call Kiwi.onCreate only after the layout,
        // adapter and listeners exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
		
        Intent intent = getIntent();
        // A missing intent or an intent without extras counts as a normal, non-first start.
        if (intent != null && intent.getExtras() != null) {
        	firstStart = intent.getExtras().getBoolean("first_start", false);
        } else {
        	firstStart = false;
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new GuidePagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
        indicator.setViewPager(pager);
        // The indicator forwards page events to this activity, which is how onPageSelected learns
        // about swipes.
        indicator.setOnPageChangeListener(this);

        closeButton = (Button) findViewById(R.id.close_btn);
        closeButton.setTypeface(RobotoTypefaces.getInstance().roboto);
        closeButton.setOnClickListener(new GuideCloseListener(this));

        if (firstStart) {
        	closeButton.setText(R.string.skip);
        } else {
        	closeButton.setText(R.string.close);
			// setFinishOnTouchOutside needs API 11, so it is guarded here and the NewApi lint
			// warning is suppressed on the method.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setFinishOnTouchOutside(true);
			}
        }
    }
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

    private void onDestroyActivityGuide()
    {
        // The adapter's images are recycled before the superclass teardown; pagerAdapter is always
        // set in onCreate, so it is not null here.
        pagerAdapter.recycleImages();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    	// With 4 pages, selecting position 3 changes skip to close; swiping back afterwards does
    	// not restore skip.
    	if (firstStart && (position == pagerAdapter.getCount() - 1)) {
    		closeButton.setText(R.string.close);
    	}
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * startedFirst true makes the guide open with the skip label.
     */
    public static void start(Context context, boolean startedFirst) {
        Intent intent = new Intent(context, ActivityGuide.class);
        intent.putExtra("first_start", startedFirst);
    	context.startActivity(intent);
    }

    /**********************************************************************************************/
    // AMAZON KIWI SUPPORT
    /**********************************************************************************************/

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi returns true when it consumed the result, and only otherwise does the superclass
		// see it.
		if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	onCreateActivityGuide(savedInstanceState);
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog result = Kiwi.onCreateDialog(this, id);
		// A null dialog means Kiwi does not own this id, so the superclass builds it.
		return result != null ? result : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Only the id reaches Kiwi; args go only to the superclass fallback.
		Dialog result = Kiwi.onCreateDialog(this, id);
		return result != null ? result : super.onCreateDialog(id, args);
	}
	
    @Override
    public void onDestroy() {
    	// The helper calls super.onDestroy before Kiwi.onDestroy runs.
    	onDestroyActivityGuide();
    	Kiwi.onDestroy(this);
    }
	
    @Override
    public void onPause() {
		// Start, resume, pause and stop each call the superclass first and Kiwi second.
		super.onPause();
		Kiwi.onPause(this);
    }
    
    @Override
    public void onResume() {
		super.onResume();
		Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
		super.onStart();
		Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
		super.onStop();
		Kiwi.onStop(this);
    }

}
