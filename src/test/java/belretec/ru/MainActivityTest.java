package belretec.ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final WebView web = activity.findViewById(R.id.webview);

    @Test
    public void startShowsTheAppPageInTheWebView() throws Exception {
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(WebView.OVER_SCROLL_NEVER, web.getOverScrollMode());
        assertEquals("file:///android_asset/belretec.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("belretec.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("https://app-site.example/"));
        }
    }
}
