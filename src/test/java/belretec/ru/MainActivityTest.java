/*
 * Robolectric tests that build a real MainActivity and check, through shadows of its WebView,
 * activity and DownloadManager, how it sets up and loads the web view, routes links, answers the
 * page's file chooser, hands downloads to the system and handles back presses. The shadows record
 * each call, and the tests read those records back in the order the calls happened.
 */
package belretec.ru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity and no started
     * intents or pending callbacks carry over; setup() runs the lifecycle through resume, so the
     * web view is already configured and loaded.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView web = activity.findViewById(R.id.webview);

    @Test
    public void startShowsTheAppPageInTheWebView() throws Exception {
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(WebView.OVER_SCROLL_NEVER, web.getOverScrollMode());
        // The shadow records the last URL given to loadUrl; that page is a bundled asset, so the
        // next check reads the asset to confirm it points at the site.
        assertEquals("file:///android_asset/belretec.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("belretec.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("https://app-site.example/"));
        }
    }

    @Test
    public void linksToTheOwnSiteStayInsideAndOthersOpenOutside() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        ShadowActivity started = shadowOf(activity);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://app-site.example/news"));
        // Host matching ignores case, so a mixed-case host still stays inside the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://APP-Site.Example/"));
        assertNull(started.getNextStartedActivity());
        // Each case falls outside the site: a path that merely contains the host name, a mail link
        // and a non-http scheme; each must be consumed and sent out as a VIEW intent with the same
        // URI.
        for (String url : new String[]{"https://example.org/app-site.example", "mailto:info@app-site.example", "about:blank"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            Intent intent = started.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
    }

    @Test
    public void fileChooserIsAnsweredWithThePickOrNull() {
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;

        // Returning true means the activity took over the callback; the chooser wraps a
        // GET_CONTENT intent under EXTRA_INTENT with request code 1.
        assertTrue(client.onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", content.getType());
        Uri picked = Uri.parse("content://files/picked.txt");
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        // A cancelled pick and an OK result without data both answer the callback with null.
        client.onShowFileChooser(web, callback, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        client.onShowFileChooser(web, callback, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // Opening a new chooser while one is pending answers the older callback with null exactly
        // once; the newest request stays pending, so answers holds three entries.
        List<Uri[]> older = new ArrayList<>();
        client.onShowFileChooser(web, older::add, null);
        client.onShowFileChooser(web, callback, null);
        assertEquals(3, answers.size());
        assertNull(answers.get(1));
        assertNull(answers.get(2));
        assertEquals(1, older.size());
        assertNull(older.get(0));
    }

    @Test
    public void downloadIsHandedToTheDownloadManager() {
        String url = "https://app-site.example/files/get?id=7";
        // The download manager fetches the file outside the web view, so the cookie set for this
        // URL must be copied onto its request.
        CookieManager.getInstance().setCookie(url, "session=abc");
        // The file name comes from the Content-Disposition header, so report.pdf becomes the
        // destination in the public Downloads directory.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "BelretecAgent", "attachment; filename=\"report.pdf\"", "application/pdf", 100);

        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(Uri.fromFile(new File(downloads, "report.pdf")), request.getDestination());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", "session=abc")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "BelretecAgent")));
    }

    @Test
    public void backTakesTheWebViewOnePageBack() {
        // Two entries make the second page current, so the first back press goes back a page
        // instead of closing.
        shadowOf(web).pushEntryToHistory("https://app-site.example/one");
        shadowOf(web).pushEntryToHistory("https://app-site.example/two");
        activity.onBackPressed();
        assertEquals("https://app-site.example/one", web.getUrl());
        assertFalse(activity.isFinishing());
        // With no history left, the press falls through to the default behaviour and the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
