// Small replacement for the maker's push socket library: receiver of socket events.
package nocket;

public interface NocketListener {
}
