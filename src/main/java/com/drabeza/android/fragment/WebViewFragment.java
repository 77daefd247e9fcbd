/*
 * Shows one page in a WebView, taking its URL from the fragment's arguments or, failing those,
 * from the host activity's intent, under the "webview" key in either case. A progress bar covers
 * the page until a load finishes. The host can load another URL through updateContent and forward
 * back presses to onBackPressed; both work on the WebView created in onCreateView.
 */
package com.drabeza.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drabeza.android.concursos.R;
import com.drabeza.android.interfaces.IWebViewFragment;

/**
 * generic webview
 */
@SuppressLint("NewApi")
public class WebViewFragment extends Fragment implements IWebViewFragment {

    private String          _newUrl = null;
    private View            _view;
    private WebView         webview;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.layout_webview_fragment, container, false);

        String url;

        try {


            // Fragment arguments win, and the activity intent's extras are read only when no
            // arguments were set.
            Bundle extras = getArguments();

            if (extras == null) {

                final Intent intent = getActivity().getIntent();
                extras = intent.getExtras();

            }

            if (extras != null) {
                if (extras.containsKey("webview")) // check if a url is sent from the activity
                    _newUrl = extras.getString("webview"); // this variable gets the url from the activity
            }

            // _newUrl stays null when neither bundle has the key, and that null is what reaches
            // loadUrl below.
            url = _newUrl;

            this.webview = (WebView) _view.findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setPluginState(webview.getSettings()
                    .getPluginState().ON);
            webview.getSettings().setSupportZoom(true);
            webview.getSettings().setBuiltInZoomControls(true);

            // setDisplayZoomControls exists only from API 11, so older devices keep the on-screen
            // zoom buttons that setBuiltInZoomControls turns on.
            if (Build.VERSION.SDK_INT > 10) {

                webview.getSettings().setDisplayZoomControls(false);

            }


            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(false);
            webview.setFocusable(true);
            webview.setFocusableInTouchMode(true);
            webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setDatabaseEnabled(true);
            webview.getSettings().setAppCacheEnabled(true);

            webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    ProgressBar progress = (ProgressBar) _view.findViewById(R.id.progress_bar);
                    progress.setVisibility(View.GONE);
                    webview.setVisibility(View.VISIBLE);
                }

            });

            webview.loadUrl(url);

        } catch (Exception e) {
            e.printStackTrace();
            ProgressBar progress = (ProgressBar) _view.findViewById(R.id.progress_bar);
            if (progress != null)
                progress.setVisibility(View.GONE);
        }

        return _view;


    }

    /**
     * Steps back in the page history when there is one; otherwise it does nothing, leaving the
     * host to handle the back press.
     */
    public void onBackPressed() {

        if (webview.canGoBack())
            webview.goBack();


    }

    /**
     * Screen width as a percentage of the web_view_width integer resource, truncated: a 720-pixel
     * screen against a value of 360 gives 200.
     */
    private int getScale() {
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int width = display.getWidth();
        Double val = new Double(width) / new Double(getResources().getInteger(R.integer.web_view_width));
        val = val * 100d;
        return val.intValue();
    }

    @Override
    public boolean updateContent(final String contentUrl) {

        if (webview != null) {

            webview.loadUrl(contentUrl);

            return true;
        }

        return false;

    }
}
