/*
 * Shows terms of service from a bundled HTML page in a WebView and records acceptance in private
 * shared preferences. onCreate inflates the layout and calls init, which loads the page and either
 * wires or hides the accept button depending on the stored flag; it then installs the toolbar and
 * pads views for system bars. Tapping accept stores the flag, starts DiaryActivity when the
 * launching intent carries "fromlaunch" as true, and then finishes. finish always hands the caller
 * result code 3 with the current acceptance state, and other classes can read that state through
 * isTOSAccepted.
 */
package com.lanvatra.tos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.safedk.android.utils.Logger;
import com.cyveno.diary.DiaryActivity;
import com.cyveno.diary.R;

public class TOSActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preference file and key are shared by onClick and isTOSAccepted, so both must name the same
     * entry.
     */
    public static final String PREFS_FILE_NAME = "tos_prefs";
    public static final String PREFS_TOS_ACCEPTED = "accepted";
    private WebView webView;
    private View root;
    private LinearLayout buttons;

    /**
     * The layout's own paddings are stored once so each inset pass adds to the original values
     * instead of stacking on the previous pass.
     */
    private int baseRootTopPadding;
    private int baseButtonsBottomPadding;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tos);
        init();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        // The first child of the content frame is the inflated layout root; if the frame has no
        // children, the frame itself is padded.
        View contentHost = findViewById(android.R.id.content);
        View rootContent = contentHost;

        if (contentHost instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) contentHost;
            if (viewGroup.getChildCount() > 0) {
                rootContent = viewGroup.getChildAt(0);
            }
        }

        this.root = rootContent;

        buttons = findViewById(R.id.buttons_holder);

        webView = findViewById(R.id.tos_web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLoadWithOverviewMode(true);

        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);
        windowInsetsController.setAppearanceLightNavigationBars(true);

        baseRootTopPadding = rootContent.getPaddingTop();
        baseButtonsBottomPadding = buttons.getPaddingBottom();
        // Pad the root for the system bars and lift the buttons above the navigation bar or keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(rootContent, (view, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

            root.setPadding(
                    systemBars.left,
                    baseRootTopPadding + systemBars.top,
                    systemBars.right,
                    root.getPaddingBottom()
            );

            // The larger of the navigation bar and keyboard insets is used, not their sum, so a 48
            // bar and a 300 keyboard give 300.
            int bottomInsetPadding = Math.max(systemBars.bottom, ime.bottom);
            buttons.setPadding(
                    buttons.getPaddingLeft(),
                    buttons.getPaddingTop(),
                    buttons.getPaddingRight(),
                    baseButtonsBottomPadding + bottomInsetPadding
            );
            // Insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }


    void init() {
        WebView webView = findViewById(R.id.tos_web_view);
        webView.loadUrl("file:///android_asset/tos_nbf.html");

        // Before acceptance the button is live; afterwards it is hidden and the page is read-only.
        // init runs before the toolbar is installed, which is why the action bar may be null here.
        if (!isTOSAccepted(this)) {
            findViewById(R.id.i_accept)
                    .setOnClickListener(this);
        } else {
            findViewById(R.id.i_accept)
                    .setVisibility(View.GONE);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i_accept) {
            SharedPreferences preferences = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREFS_TOS_ACCEPTED, true);
            // apply updates the in-memory value at once, so the isTOSAccepted call in finish
            // already sees true while the disk write completes later.
            editor.apply();

            boolean shouldLaunchDiary = getIntent()
                    .getBooleanExtra("fromlaunch", false);
            if (shouldLaunchDiary) {
                launchDiaryActivity();
            }
            finish();
        }
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean isTOSAccepted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFS_TOS_ACCEPTED, false);
    }

    private void launchDiaryActivity() {
        safedkStartActivity(this, new Intent(this, DiaryActivity.class));
    }


    @Override
    public void finish() {
        Intent intent = getIntent();
        intent.putExtra("accepted", isTOSAccepted(this));
        setResult(3, intent);
        super.finish();
    }

    // Logs the call and starts the activity, skipping a null intent.
    public static void safedkStartActivity(TOSActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lanvatra/tos/TOSActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
