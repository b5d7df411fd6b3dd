package ai.misarix.sdk.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import androidx.webkit.WebViewFeature;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** TEST-ONLY Robolectric shadow, not part of the library (enable with @Config(shadows = ...)): reports the features in {@link #SUPPORTED} (default WEB_MESSAGE_LISTENER) as supported, others as the real code says. */
@Implements(WebViewFeature.class)
public class ShadowWebViewFeature {
  public static final Set<String> SUPPORTED = ConcurrentHashMap.newKeySet();
  static { reset(); }

  @Implementation
  protected static boolean isFeatureSupported(String feature) {
    return SUPPORTED.contains(feature) || reflector(Real.class).isFeatureSupported(feature);
  }

  @Resetter
  public static void reset() {
    SUPPORTED.clear();
    SUPPORTED.add(WebViewFeature.WEB_MESSAGE_LISTENER);
  }

  @ForType(WebViewFeature.class)
  interface Real {
    @Static @Direct boolean isFeatureSupported(String feature);
  }
}
