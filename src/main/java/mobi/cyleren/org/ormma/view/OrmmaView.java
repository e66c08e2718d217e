package mobi.cyleren.org.ormma.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that shows an ad page.
 */
public class OrmmaView extends WebView {
    public OrmmaView(Context context) {
        super(context);
    }
}
