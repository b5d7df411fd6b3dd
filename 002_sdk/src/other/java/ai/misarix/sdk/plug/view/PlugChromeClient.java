/*
 * Routes web file-picker requests to the widget: the WebView's result callback is stored there,
 * then the widget is asked to open its chooser.
 */
package ai.misarix.sdk.plug.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PlugChromeClient extends WebChromeClient {

    public final PlugWidget widget;

    public PlugChromeClient(PlugWidget widget) {
        super();
        this.widget = widget;
    }

    @Override
    public boolean onShowFileChooser(
        WebView webView,
        ValueCallback<Uri[]> filePathCallback,
        FileChooserParams fileChooserParams
    ) {
        widget.filePathCallback = filePathCallback;
        PlugWidget.openFileChooser(widget);
        // True claims the request, so the stored callback must later receive a result.
        return true;
    }

}
