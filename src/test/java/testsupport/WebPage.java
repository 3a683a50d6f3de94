package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/** The person on a page of a WebView, which loads nothing under Robolectric: where a link or form of the page goes. */
public final class WebPage {
    private WebPage() {
    }

    /**
     * Goes to url (relative to the page's address, if it has one) as the page's link or form would: the page's client may take
     * it; otherwise it is fetched, a redirect is gone to the same way, and the page ends at the last address.
     */
    public static void go(WebView page, String url) throws IOException {
        WebViewClient client = shadowOf(page).getWebViewClient();
        String address = shadowOf(page).getLastLoadedUrl();
        String next = address == null ? url : URI.create(address).resolve(url).toString();
        while (!client.shouldOverrideUrlLoading(page, next)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(next).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            connection.disconnect();
            if (location == null) {
                page.loadUrl(next);
                return;
            }
            next = URI.create(next).resolve(location).toString();
        }
    }
}
