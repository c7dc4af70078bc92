/*
 * An Activity subclass with no members of its own; it behaves as a plain Activity.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.app.Activity;

public class AreaHomepageActivity extends Activity {
}
