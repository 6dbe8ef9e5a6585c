/*
 * Static one-line helpers, each forwarding a fixed event key to BEvent.event, some with a tab
 * position or book id as the event's extra value. Callers pick the method matching the action; no
 * state is kept between calls.
 */
package statistics;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** Events of the download pages. */
public class BookStatLogger {

    public static void logManageClick() {
        BEvent.event("download_manage");
    }

    public static void logDeleteClick() {
        BEvent.event("download_delete");
    }

    public static void logDeleteConfirmClick() {
        BEvent.event("download_delete_confirm");
    }

    public static void logPauseAllClick() {
        BEvent.event("download_pause_all");
    }

    public static void logClearAllClick() {
        BEvent.event("download_clear_all");
    }

    /**
     * The position goes through unchanged as the event value, as in logBookTabScroll.
     */
    public static void logCartoonTabScroll(int position) {
        BEvent.event("download_cartoon_tab", position);
    }

    public static void logBookTabScroll(int position) {
        BEvent.event("download_book_tab", position);
    }

    public static void logEdit(String bookId) {
        BEvent.event("download_detail_edit", bookId);
    }

    public static void logDelete(String bookId) {
        BEvent.event("download_detail_delete", bookId);
    }
}
