/*
 * Empty marker interface with no methods for implementers to provide.
 */
package shelfextension;

public interface ShelfExtension {
}
