/*
 * Shows a bundled HTML page in a WebView with JavaScript and DOM storage enabled, and connects
 * three browser features to the system. A file input in the page opens a content chooser, and
 * onActivityResult hands the pick to the callback kept in upload. Downloads go to DownloadManager
 * with the page's cookies and user agent. Links to other hosts open in outside apps, and Back
 * walks the WebView history before leaving.
 */
package belretec.ru;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {

    private static final int FILE_CHOOSER_REQUEST = 1;
    private WebView web;
    /**
     * Pending file-chooser callback, non-null only between onShowFileChooser and the matching
     * onActivityResult.
     */
    private ValueCallback<Uri[]> upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        web = findViewById(R.id.webview);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        web.loadUrl("file:///android_asset/belretec.html");
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier request still waiting is answered with null before being replaced, so
                // that page is not left waiting.
                if (upload != null) {
                    upload.onReceiveValue(null);
                }
                upload = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits the choices to items whose content can be opened as a
                // stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // The request code FILE_CHOOSER_REQUEST lets onActivityResult tell this result
                // apart from others.
                startActivityForResult(Intent.createChooser(intent, "Load"), FILE_CHOOSER_REQUEST);
                // Returning true tells the WebView that this code will answer the callback.
                return true;
            }
        });
        web.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // The DownloadManager fetches only HTTP and HTTPS addresses.
            if (!URLUtil.isNetworkUrl(url)) {
                return;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // The file name is built from the URL, Content-Disposition and MIME type, e.g. a URL
            // ending in /report.pdf with no disposition saves as report.pdf in Downloads.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Passing the WebView's cookies lets the download use the same session as the page.
            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
            request.addRequestHeader("User-Agent", userAgent);
            manager.enqueue(request);
        });
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the own site stay in the WebView, all others open externally
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase("app-site.example")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    web.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link, so it is dropped.
                }
                // Returning true means the URL was handled here, while false above lets the
                // WebView load it itself.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri[] result = null;
        if (requestCode == FILE_CHOOSER_REQUEST && upload != null) {
            if (intent != null && resultCode == RESULT_OK) {
                // Only the single data URI is read, so at most one file is returned, and a missing
                // URI is answered like a cancel.
                String dataString = intent.getDataString();
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }
            // The callback must always be answered, also on cancel, or the chooser can't be reopened
            upload.onReceiveValue(result);
            upload = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
