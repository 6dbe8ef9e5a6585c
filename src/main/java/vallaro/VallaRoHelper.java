package vallaro;

/**
 * Declares no fields or methods of its own in this body.
 */
public class VallaRoHelper {
}
