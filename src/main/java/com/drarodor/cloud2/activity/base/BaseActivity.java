/*
 * Base screen class offering title-bar text, visibility changes posted to the UI thread, short
 * toasts and a one-button alert. Subclasses fill the protected title-bar fields themselves, while
 * setTitle looks its TextView up again on each call.
 */
package com.drarodor.cloud2.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;

/**
 * 所有页面的基类：标题栏与提示
 */
public class BaseActivity extends Activity {
    protected Button titleBackButton;
    protected TextView titleBarText;
    protected Button titleMoreButton;

    public void setTitle(String title) {
        // The layout set by the subclass must contain tv_titlebar; otherwise findViewById returns
        // null and setText throws.
        titleBarText = (TextView) findViewById(R.id.tv_titlebar);
        titleBarText.setText(title);
    }

    public void setViewVisiableBySynchronization(final View view) {
        setVisibilityOnUiThread(view, View.VISIBLE);
    }

    public void setViewGoneBySynchronization(final View view) {
        setVisibilityOnUiThread(view, View.GONE);
    }

    /**
     * Posting through runOnUiThread lets background threads call the two public visibility
     * methods; on the UI thread the change runs at once.
     */
    private void setVisibilityOnUiThread(final View view, final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void alertMyDialog(String message) {
        // A null click listener still shows the button, and tapping it just closes the dialog.
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
