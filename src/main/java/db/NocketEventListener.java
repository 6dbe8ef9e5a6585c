package db;

import nocket.NocketListener;

/**
 * Receives the push socket's events while it is connected.
 */
public class NocketEventListener implements NocketListener {
}
