package playvoice;

/**
 * Drives the "playing" animation of the shelf's listen entry.
 */
public interface DataManager {
    void start();

    void stop();
}
