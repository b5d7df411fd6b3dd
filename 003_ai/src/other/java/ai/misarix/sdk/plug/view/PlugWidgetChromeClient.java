/*
 * Lets a PlugWidget's web page open a file chooser by storing the chooser's result callback on the
 * widget and then opening the widget's file picker.
 */
package ai.misarix.sdk.plug.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PlugWidgetChromeClient extends WebChromeClient {

    public final PlugWidget widget;

    public PlugWidgetChromeClient(PlugWidget widget) {
        super();
        this.widget = widget;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stored before the picker opens, so the picker's result can be returned through this
        // callback.
        widget.filePathCallback = filePathCallback;
        PlugWidget.openFilePicker(widget);
        // Returning true claims the request, so the chooser's outcome comes only through the
        // stored callback.
        return true;
    }
}
