package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The person on a page of a WebView, which loads nothing under Robolectric: where a link or form of the page goes. */
public final class WebPage {
    private WebPage() {
    }

    /**
     * Goes to url (relative to the page's address, if it has one) as the page's link or form would: the page's client may take
     * it; otherwise it is fetched, a redirect is gone to the same way, and the page ends at the last address.
     * Returns the body of that last page, or null where the page's client took the address.
     */
    public static String go(WebView page, String url) throws IOException {
        WebViewClient client = shadowOf(page).getWebViewClient();
        String address = shadowOf(page).getLastLoadedUrl();
        String next = address == null ? url : URI.create(address).resolve(url).toString();
        while (!client.shouldOverrideUrlLoading(page, next)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(next).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
            if (location == null) {
                page.loadUrl(next);
                try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            connection.disconnect();
            next = URI.create(next).resolve(location).toString();
        }
        return null;
    }
}
