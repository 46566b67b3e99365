// Stand-in for the device id SDK's text helper: null-or-empty test.
package device.id.store.common.text;

public class TextHelper {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
