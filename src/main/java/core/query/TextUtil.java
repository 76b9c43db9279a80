/*
 * Returns its argument unchanged; callers wrap literal result strings with it.
 */
package core.query;

public class TextUtil {

    public static String identity(String text) {
        return text;
    }
}
