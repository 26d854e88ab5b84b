// Stand-in for Fabric's UrlUtils (io.fabric.sdk.android.services.network), which the tree calls
// by its shrunk name b.a.a.a.a.e.j; a(String) = urlEncode.
package b.a.a.a.a.e;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding of query values.
 */
public class j {

    /** The value encoded as UTF-8 form data, "" for null. */
    public static String a(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
