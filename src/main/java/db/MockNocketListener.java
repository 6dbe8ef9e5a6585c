package db;

import nocket.NocketCallback;

/**
 * Receives the push socket's messages while it is connected.
 */
public class MockNocketListener implements NocketCallback {
}
