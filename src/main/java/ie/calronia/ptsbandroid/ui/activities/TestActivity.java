/*
 * Shows the activity_test layout in a plain platform Activity, outside the app's base activity and
 * event bus.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.nearform.ptsb.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
