package lib.tools.core.text;

/**
 * Lenient number parsing for values that may be missing.
 */
public class ParseUtil {

    /** The integer in the text; 0 for null, blank or invalid text. */
    public static int parseInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
