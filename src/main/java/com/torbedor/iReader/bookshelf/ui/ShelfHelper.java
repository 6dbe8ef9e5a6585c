/*
 * Declares an empty interface with no members for the shelf UI.
 */
package com.torbedor.iReader.bookshelf.ui;

public interface ShelfHelper {
}
