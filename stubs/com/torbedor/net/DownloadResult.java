// Small replacement for the maker's HTTP library: the FileInfo a download reports with event 7.
package com.torbedor.net;

public class DownloadResult extends FileInfo {
}
