/*
 * Routes clicks from the size panel's two buttons to decrease or increase, telling them apart by
 * view id. Clicks from any other view do nothing.
 */
package com.brivirel.notepad.view.textsettings;

import android.view.View;

import com.brivirel.notepad.R;

class SizePanelClickListener implements View.OnClickListener {
    final TextSettingsSizePanel panel;

    SizePanelClickListener(TextSettingsSizePanel panel){
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_size_dec:
                panel.decrease();
                break;
            case R.id.text_size_inc:
                panel.increase();
                break;
        }
    }
}
