/*
 * An Activity subclass with no members of its own; it behaves as a plain Activity.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.Activity;

public class MyServiceActivity extends Activity {
}
