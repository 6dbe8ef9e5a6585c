/*
 * Presenter for the price alert page. When the view is created it registers with the
 * PriceRemindManager singleton and requests data, and onLoaded or onError then update the
 * fragment. onDestroy sets the manager's listener back to null. A click opens the book's detail
 * page and a confirmed long press asks the manager to remove the book.
 */
package priceremind;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

/** Loads the price alerts for the page; a book opens its detail page, a long press removes it. */
public class PriceRemindPresenter extends FragmentPresenter<PriceRemindFragment> implements PriceRemindManager.Listener {

    /**
     * Replaced, not copied, by onLoaded; getBooks hands out this same list.
     */
    private ArrayList<PriceRemindBook> mBooks = new ArrayList<PriceRemindBook>();

    public PriceRemindPresenter(PriceRemindFragment view) {
        super(view);
    }

    public ArrayList<PriceRemindBook> getBooks() {
        return mBooks;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PriceRemindManager.getInstance().setListener(this);
        PriceRemindManager.getInstance().requestData();
    }

    @Override
    public void onDestroy() {
        PriceRemindManager.getInstance().setListener(null);
    }

    @Override
    public void onLoaded(ArrayList<PriceRemindBook> books) {
        // Keeps the manager's list itself, then shows content before refreshing it.
        mBooks = books;
        mView.showContent();
        mView.refreshList();
    }

    @Override
    public void onError() {
        mView.showError();
    }

    public void onItemLongClick(final PriceRemindBook book) {
        APP.showDialog(APP.getString(R.string.ask_tital), book.bookName, R.array.alert_btn_delete, new IDefaultFooterListener() {
            @Override
            public void onEvent(int event, Object msg) {
                // Only event 11 removes the book; any other event leaves it.
                if (event == 11) {
                    PriceRemindManager.getInstance().remove(book.bookId);
                }
            }
        }, null);
    }

    public void onItemClick(PriceRemindBook book) {
        // The book id is appended as a bid parameter to the detail url.
        DynamicPluginLauncher.launch(mView.getActivity(), URL.URL_BOOK_ONLINE_DETAIL + "&bid=" + book.bookId, null);
    }
}
