/*
 * Shows a web page in a fragment that hosts a WebView, with the title and URL carried as extras in
 * the intent that intentForURL builds. onCreate sets the title, then either adds a new fragment or
 * passes the URL to the one the framework restored, and the fragment loads the URL when it creates
 * its view. The WebViewClient keeps navigation inside the WebView and shows a single progress
 * dialog from a page start until a finish that is not a redirect, or until an error.
 */
package com.radiusnetworks.radbeacon;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {

    public static final String HELP_URL = "https://support.beacons.example/help";
    public static final String SHOP_URL = "http://store.beacons.example/collections/hardware";

    private static final String URL_EXTRA = "url";
    private static final String TITLE_EXTRA = "title";

    /**
     * Callers must use this factory, because onCreate reads the title and URL only under these two
     * private extra keys.
     */
    public static Intent intentForURL (final Context context, final String title, final String url) {
        final Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        final String title = getIntent().getStringExtra(TITLE_EXTRA);
        setTitle(title);

        final String url = getIntent().getStringExtra(URL_EXTRA);
        // The fragment is added only on first creation. On recreation the framework restores the
        // existing one, which gets the URL again.
        if (savedInstanceState == null) {
            final WebFragment webFragment = new WebFragment();
            webFragment.setUrl(url);
            getFragmentManager().beginTransaction().add(R.id.container, webFragment).commit();
        } else {
            ((WebFragment) getFragmentManager().findFragmentById(R.id.container)).setUrl(url);
        }
    }

    public static class WebFragment extends Fragment {

        private WebView webView;
        private String url;

        /**
         * Must be called before onCreateView, which passes this value straight to WebView.loadUrl.
         */
        public void setUrl (final String url) {
            this.url = url;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_web, container, false);
            webView = (WebView) view.findViewById(R.id.web_view);

            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                // loadingFinished and redirect separate a redirect's interim finish from the final
                // one; loadingFinished starts true so the first override before any load is not
                // marked as a redirect.
                boolean loadingFinished = true;
                boolean redirect = false;
                ProgressDialog progressDialog;

                @Override
                public void onPageStarted(WebView view, String urlPath, Bitmap favicon) {

                    super.onPageStarted(view, urlPath, favicon);
                    loadingFinished = false;

                    // The null check keeps one dialog across the page starts of a redirect chain
                    // instead of stacking a new one per start.
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(
                                WebFragment.this.getActivity(),
                                null,
                                getString(R.string.loading),
                                true);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Example: page A starts, then an override to B arrives before A finishes and
                    // sets redirect. A's finish then takes the else branch, clears redirect and
                    // keeps the dialog; B's finish sees redirect false and dismisses it.
                    if(! redirect) {
                        loadingFinished = true;
                    }

                    if(loadingFinished && !redirect) {

                        //HIDE LOADING IT HAS FINISHED
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                    } else{
                        redirect = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    // An error ends loading regardless of the flags, so the dialog is dismissed
                    // and cleared here for the next start to create anew.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlPath) {

                    // An override that arrives while a load is still in progress is treated as a
                    // redirect.
                    if (!loadingFinished) {
                        redirect = true;
                    }

                    loadingFinished = false;
                    view.loadUrl(urlPath);
                    // Returning true after loading the URL here keeps every link inside this
                    // WebView rather than handing it to another app.
                    return true;
                }
            });
            webView.loadUrl(url);

            return view;
        }
    }
}
