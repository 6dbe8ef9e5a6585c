// Small replacement for the maker's push socket library: receiver of socket messages.
package nocket;

public interface NocketCallback {
}
