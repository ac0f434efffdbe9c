/*
 * Shows one web page in a fragment with a title bar. newInstance stores the URL and title in the
 * arguments, onCreate reads them back, and onViewCreated binds the views, sets the title,
 * configures the WebView and loads the URL. MyWebViewClient keeps navigation inside the WebView
 * and drives the progress bar, while MyWebChromeClient asks the user before granting geolocation.
 * MyJsObject is exposed to page scripts as WebMutual, so a page can go back or read device values.
 * onDestroy replaces the page with placeholder HTML and clears the history.
 */
package com.dalrozo.propertymanagement.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;

public class WebViewFragment extends BaseFragment {
    private static final String URLSTRING = "URLSTRING";
    private static final String TITLESTRING = "TITLESTRING";
    /**
     * Placeholder HTML loaded over the current page in onDestroy.
     */
    protected static final String EMPTY="<h1>Title</h1><p>This is HTML text<br /><i>Formatted in italics</i><br />Anothor Line</p>";

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private WebView webView;

    private String title;
    private String url;

    /**
     * The framework keeps arguments when the fragment is re-created, so onCreate can read the URL
     * and title back from this Bundle.
     */
    public static WebViewFragment newInstance(String urlString, String titleString) {
        Bundle arguments = new Bundle();
        arguments.putString(URLSTRING, urlString);
        arguments.putString(TITLESTRING, titleString);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_webview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString(URLSTRING);
        title = getArguments().getString(TITLESTRING);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        webView = (WebView) findViewById(R.id.webView);

        setPopOrFinish();

        tvTitle.setText(title);

        setWebViewSettings();

      // Loaded after setWebViewSettings so that JavaScript, both clients and the WebMutual bridge
      // are in place for the first page.
      webView.loadUrl(url);
    }

    private void setWebViewSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation permission data is stored under the app's private files directory.
        String dir = getActivity().getFilesDir().getPath();
        webView.getSettings().setGeolocationDatabasePath(dir);
        // Both clients are inner classes, so their callbacks can reach this fragment's progress
        // bar and activity.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        //与js交互
        webView.addJavascriptInterface(new MyJsObject(), "WebMutual");

    }

//WebChromeClient,主要实现的是获取网页的标题,加载进度等的监听


    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Holds the page's location request behind a dialog that back and outside taps do not
            // dismiss. OK grants location to that origin and Cancel denies it; neither choice is
            // remembered, because retain is false.
            new AlertDialog.Builder(getActivity())
                    .setMessage(origin + " 请求获取您的位置")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.d(getClass().getSimpleName(), "onReceivedTitle ->title = " + title);
            if (isShowing()) {
            }
            super.onReceivedTitle(view, title);
        }


        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

//处理一些请求操作的,该类主要帮助WebView处理各种通知、请求事件的


    protected class MyWebViewClient extends WebViewClient {
        /**
         * Loads every link in this same WebView and returns true, so navigation stays inside the
         * fragment instead of opening another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("--url--", "url=" + url);
            view.loadUrl(url);
            return true;//拦截url
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(getClass().getSimpleName(), "onReceivedError ->url = " + errorCode + ", " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(getClass().getSimpleName(), "onPageStarted ->url = " + url);
            super.onPageStarted(view, url, favicon);
            // Each page start shows the loading indicator; onPageFinished or an SSL error closes
            // it.
            startProgressBar("加载中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(getClass().getSimpleName(), "onPageFinished ->url = " + url);
            super.onPageFinished(view, url);
            closePrograssBar();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on a certificate error, and the indicator is closed here
            // as well.
            handler.cancel();//证书错误时停止加载
            closePrograssBar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Overwrites the page with EMPTY before clearing history, so the old page no longer stays
        // in the view.
        webView.loadData(EMPTY, "text/html", "utf-8");//覆盖html
        webView.clearHistory();
    }

    //JS调用Native的方法类声明,与js交互的类
    private class MyJsObject {

        @JavascriptInterface
        public void CalculateForJS(String msg) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public void openView(String str) {
        }

        /**
         * Scripts call this on a WebView background thread, so the fragment work is posted to the
         * UI thread.
         */
        @JavascriptInterface
        public void backToView() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Pops back to the previous fragment when there is one; otherwise it closes
                    // the hosting activity.
                    if (WebViewFragment.this.getPreFragment() != null) {
                        WebViewFragment.this.pop();
                    }else {
                        WebViewFragment.this.getActivity().finish();
                    }
                }
            });

        }

        @JavascriptInterface
        public void getData(final String key) {
            // An empty or null key returns without calling back into the page.
            if (TextUtils.isEmpty(key)) {
                return;
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Only SDKVersion, ReleaseVersion and PhoneModel fill in a value; every other
                    // key, listed or not, answers with this text.
                    String value = "UnknowKey!";
                    switch (key) {
                        case "UserInfo":
                            break;
                        case "Divceid":
                            break;
                        case "DivceType":
                            break;
                        case "ChannelID":
                            break;
                        case "AppVersionName":
                            break;
                        case "AppVersionCode":
                            break;
                        case "SDKVersion":
                            // Build.VERSION.SDK is the API level as a string, for example "19".
                            value = Build.VERSION.SDK;
                            break;
                        case "ReleaseVersion":
                            value = Build.VERSION.RELEASE;
                            break;
                        case "PhoneModel":
                            value = Build.MODEL;
                            break;
                        case "DisplayMetrics":
                            break;
                        case "IMEI":
                            break;
                        case "PhoneContacts":
                            break;
                        case "MacAddress":
                            break;
                        case "NetWorkType":
                            break;
                    }

                    // Calls the page function named "show" plus the key, passing the value as a
                    // quoted string. For key PhoneModel on a device whose model is X1, this runs
                    // javascript:showPhoneModel('X1').
                    webView.loadUrl("javascript:show" + key + "('" + value + "')");
                }
            });

        }

        @JavascriptInterface
        public void openUrl(final String str) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
