/*
 * Hosts an in-app browser that loads a server page picked by the "whoUrl" intent extra, and uses
 * the same value to set the custom toolbar title. onCreate sets things up in this order: layout, a
 * hidden progress bar, the toolbar and title, screen tracking, the WebView layer type, a chrome
 * client that silences JavaScript dialogs and feeds load progress to the bar, and a view client
 * that shows or hides the bar and takes mailto, tel, sms, whatsapp and map links away from the
 * WebView. The page loads only when the helper reports a connection and the extra is present;
 * otherwise a long message is shown. Back presses and the lifecycle methods forward to the
 * WebView.
 */
package kjv.study.bible.offline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

public class ArrayedLamented extends BaseActivity {
    private final AnalyticsTracker analytics = AnalyticsTracker.instance;
    private final AppHelper helper = AppHelper.instance;
    /**
     * Set to this activity in onCreate; the helper calls and the anonymous clients all use it, so
     * it must be assigned before they run.
     */
    private Context context;
    private WebView webView;
    /**
     * Value of the "whoUrl" extra; stays null when the extra or the whole extras bundle is
     * missing, and a null value blocks the page load at the end of onCreate.
     */
    private String pagePath;
    private TextView titleView;

    @Override
    public void onBackPressed() {
        // Walks back through the WebView's own page history first, so the activity closes only
        // once there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.righteousnes_father);

        context = this;

        final ProgressBar progress = findViewById(R.id.progress_bar);
        // Starts hidden at zero; onPageStarted shows it and onPageFinished hides it again.
        progress.setVisibility(View.GONE);
        progress.setProgress(0);

        webView = findViewById(R.id.browser_view);

        helper.styleWindow(context, getWindow());

        final ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
            // The built-in title is hidden because the inflated custom view carries its own title
            // text.
            mActionBar.setDisplayShowTitleEnabled(false);

            final View view = LayoutInflater.from(this).inflate(R.layout.shoulder_hear, null);
            titleView = view.findViewById(R.id.toolbar_title);
            mActionBar.setCustomView(view);
            mActionBar.setDisplayShowCustomEnabled(true);
        }

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pagePath = extras.getString("whoUrl");
            if (pagePath != null) {
                int title = R.string.title;
                // Chooses the toolbar title from the path: "str" gives the store string, "vid"
                // gives the video string, and any other value, such as "news", keeps the default
                // title.
                switch (pagePath) {
                    case "str":
                        title = R.string.store;
                        break;
                    case "vid":
                        title = R.string.video;
                        break;
                }

                if (analytics != null) {
                    analytics.trackScreen(this, pagePath);
                }

                titleView.setText(getResources().getString(title));
            }
        }

        // Hardware layers from KitKat upward, software layers on older releases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        final WebSettings webSettings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling answers the page's alert, confirm or prompt at once, with confirm
                // reported as false and prompt with no value; returning true tells the WebView the
                // client handled it, so no dialog appears.
                result.cancel();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Load progress arrives as 0 to 100, matching the bar's default range.
                progress.setProgress(newProgress);
            }
        });

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(false);

        //Make webview work with mailto links
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Focus returns to the WebView on each new page so it takes key input.
                webView.requestFocus();
                progress.setProgress(0);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading the URL itself, and false lets it
                // load as usual. The scheme checks below are separate ifs, so each one is tested
                // on every URL.
                boolean intercept = false;

                if (MailTo.isMailTo(url)) {
                    final MailTo mt = MailTo.parse(url);
                    String to = mt.getTo();
                    // Missing parts of the mailto link become empty strings, so no extra is put as
                    // null.
                    if (to == null) {
                        to = "";
                    }

                    String subject = mt.getSubject();
                    if (subject == null) {
                        subject = "";
                    }

                    String text = mt.getBody();
                    if (text == null) {
                        text = "";
                    }

                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL expects an array of addresses, hence the one-element array.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // This MIME type limits the chooser to apps that handle email messages.
                    emailIntent.setType("message/rfc822");

                    // If no app can take the intent, the error is only logged; the link still
                    // counts as handled and the page stays where it is.
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send email using:"));
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    intercept = true;
                }

                if (url.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    final Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(tel);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    intercept = true;
                }

                if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                    // Both sms: and smsto: links are passed whole to whatever app views them.
                    final Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(sms);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    intercept = true;
                }

                if (url.startsWith("whatsapp:")) {
                    // These links are swallowed: nothing is started and the WebView does not load
                    // them.
                    intercept = true;
                }

                if (url.startsWith("map:")) {
                    // substring(4) drops the "map:" prefix, so "map:Paris" becomes a maps query
                    // URL ending in q=Paris, which is opened with ACTION_VIEW.
                    final String newUrl = "http://maps.google.com/maps?q=" + url.substring(4);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                    try {
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    intercept = true;
                }

                return intercept;
            }
        });

        boolean isConnected = helper.isOnline(context);

        if ( isConnected && pagePath != null) {
            // The address is the server URL resource, then the path, then a slash; for example,
            // "vid" loads the server URL followed by vid/.
            webView.loadUrl(context.getResources().getString(R.string.server_url) + pagePath + "/");
        }
        else {
            helper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.no_internet)), "LONG");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Frees the WebView's resources once the activity is gone.
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the screen outright and skips the page history that
            // the back button walks.
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed only while the helper reports a connection, and the
        // check runs afresh in each of the two methods.
        if (helper.isOnline(context) && webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (helper.isOnline(context) && webView != null) {
            webView.onResume();
        }
    }

}
