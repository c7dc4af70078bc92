/*
 * An Activity subclass with no members of its own; it behaves as a plain Activity.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;

public class AreamReportActivity extends Activity {
}
