package ai.misarix.sdk.testing;

import android.net.Uri;
import android.webkit.WebView;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * TEST-ONLY Robolectric shadow, not part of the library. Enable per test with @Config(shadows = ...).
 *
 * Robolectric shadow: addWebMessageListener/removeWebMessageListener record the listener instead of asking the
 * (absent) WebView APK; {@link #postFromPage} plays the page's window.<jsObjectName>.postMessage(data).
 */
@Implements(WebViewCompat.class)
public class ShadowWebViewCompat {
  public static final class Registration {
    public final WebView webView; public final String jsObjectName; public final Set<String> allowedOriginRules;
    public final WebViewCompat.WebMessageListener listener;
    Registration(WebView w, String n, Set<String> r, WebViewCompat.WebMessageListener l) { webView = w; jsObjectName = n; allowedOriginRules = r; listener = l; }
  }
  private static final List<Registration> registrations = new CopyOnWriteArrayList<>();

  @Implementation
  protected static void addWebMessageListener(WebView webView, String jsObjectName, Set<String> allowedOriginRules,
      WebViewCompat.WebMessageListener listener) {
    removeWebMessageListener(webView, jsObjectName);
    registrations.add(new Registration(webView, jsObjectName, Set.copyOf(allowedOriginRules), listener));
  }

  @Implementation
  protected static void removeWebMessageListener(WebView webView, String jsObjectName) {
    registrations.removeIf(r -> r.webView == webView && r.jsObjectName.equals(jsObjectName));
  }

  /**
   * Delivers {@code data} as if a page loaded from {@code origin} called window.{@code jsObjectName}.postMessage(data).
   * Replies sent through the JavaScriptReplyProxy are dropped. Throws if no listener is registered for that name
   * or the origin is not allowed (a real page from that origin would not even see the object).
   */
  public static void postFromPage(WebView webView, String jsObjectName, String origin, String data) {
    Registration r = registrations.stream().filter(x -> x.webView == webView && x.jsObjectName.equals(jsObjectName)).findFirst()
        .orElseThrow(() -> new AssertionError("no web message listener '" + jsObjectName + "' on " + webView));
    if (!originAllowed(r.allowedOriginRules, origin)) throw new AssertionError(origin + " not in " + r.allowedOriginRules);
    JavaScriptReplyProxy proxy = new JavaScriptReplyProxy() {
      @Override public void postMessage(String message) {}
      @Override public void postMessage(byte[] message) {}
    };
    r.listener.onPostMessage(webView, new WebMessageCompat(data), Uri.parse(origin), true, proxy);
  }

  static boolean originAllowed(Set<String> rules, String origin) {
    Uri o = Uri.parse(origin);
    for (String rule : rules) {
      if (rule.equals("*")) return true;
      Uri r = Uri.parse(rule);
      if (!r.getScheme().equals(o.getScheme()) || r.getPort() != o.getPort()) continue;
      String host = r.getHost();
      if (host.equals(o.getHost())) return true;
      if (host.startsWith("*.") && o.getHost().endsWith(host.substring(1))) return true;
    }
    return false;
  }

  @Resetter
  public static void reset() { registrations.clear(); }
}
