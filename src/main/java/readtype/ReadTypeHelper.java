package readtype;

/**
 * The book type as the reader's events report it.
 */
public class ReadTypeHelper {

    public static String getBookType(int type) {
        return String.valueOf(type);
    }
}
