/*
 * The layout goes through the base onCreate, so the web view sits inside the drawer's content and
 * the back arrow returns to the calling screen.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.nearform.ptsb.R;

/** Shows a web page in the app, titled with EXTRA_TITLE, loading EXTRA_URL. */
public class WebViewActivity extends PtsbBaseActivity {

    public static final String EXTRA_TITLE = "WebViewActivity.EXTRA_TITLE";
    public static final String EXTRA_URL = "WebViewActivity.EXTRA_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_web_view);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        setupDrawerWithHomeButton(HomeButtonState.BACK);
        WebView webView = findViewById(R.id.web_view);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without EXTRA_URL the view stays blank and nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
