// Small replacement for the maker's push socket library: told when the connection opens (1) or closes (2).
package nocket;

public interface NocketStatusListener {
	void onStatusChange(int status);
}
