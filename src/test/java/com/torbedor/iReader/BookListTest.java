/*
 * Drives the book list screens against the local ApiServer: each test seeds BookListApi or
 * AccountApi, then reads back what the app sent. The start helper builds each started activity
 * from the intent that its opener recorded. The detail and edit helpers build the page directly
 * from an intent carrying the list id. All three then call settle, which gives worker threads and
 * the main looper about a second to finish. find walks the view tree, so dialogs and popups can be
 * reached by type and text. The tests cover the user's lists and likes, paging, adding books, and
 * switches the server refuses.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.online.ui.booklist.detail.BeanDetailBook;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.online.ui.booklist.detail.SwitchPopup;
import com.torbedor.iReader.online.ui.booklist.detail.ViewLoadMore;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import apiserver.AccountApi;
import apiserver.ApiServer;
import apiserver.BookListApi;
import apiserver.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Book lists from the Me tab: the user's own lists and favourites from the server, a list's
 * detail with its maker, like and favourite, and the edit page saving name and description and
 * opening the list to readers' additions.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    @Test
    public void myListsOpenLikeFavouriteAndEdit() throws Exception {
        ApiServer.start();
        BookListApi api = ApiServer.get().api(BookListApi.class);
        // The value addUser returns serves both as the list's maker and as the user name signed in
        // below.
        String maker = ApiServer.get().api(AccountApi.class).addUser("13700000000", "secret1", "Ishmael");
        api.addList("501", "Sea stories", "Tales of the sea", maker).put("tags", "Sea");
        api.addBook("501", "11", "Moby-Dick", "Herman Melville");
        // List 502 belongs to another user, so it must not appear among my lists; hence the count
        // of 1.
        api.addList("502", "Mountain reads", "", "someone");
        ActivityBookShelf main = MainScreen.start();
        // The account changes after the main screen has started, so the Me tab's later calls run
        // as the maker.
        Account.getInstance().changeUser(maker, "");
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_MINE);
        MainScreen.idle(500);

        tabs.getCurrentFragment().getView().findViewById(R.id.me_list_item_mybooks).performClick();
        ActivityMyBookList mine = start(main, ActivityMyBookList.class);
        ListView lists = find(mine.getWindow().getDecorView(), ListView.class, null);
        assertEquals(1, lists.getCount());
        assertEquals("Sea stories", lists.getItemAtPosition(0));
        // The click goes through the ListView, the same path a user's tap takes to open the list's
        // detail page.
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        ActivityOnline page = start(mine, ActivityOnline.class);
        BookListDetailFragment detail = (BookListDetailFragment) page.getCoverFragmentManager().getTopFragment();
        assertEquals("Sea stories", detail.getDetailBean().mBeanUpdate.mName);
        assertEquals("Moby-Dick", detail.getDetailBean().mDetailBookList.get(0).mBookName);
        // the maker's profile from the account and the tags given
        assertEquals("Ishmael", ((TextView) page.findViewById(R.id.booklist_username_tv)).getText().toString());
        assertEquals(" / LV1", ((TextView) page.findViewById(R.id.booklist_user_level_tv)).getText().toString());
        assertEquals("Tags: Sea", ((TextView) page.findViewById(R.id.booklist_tag_tv)).getText().toString());

        // One like and one favourite are tapped; settle gives both server calls time before the
        // server's counters and the bean are checked.
        page.findViewById(R.id.booklist_like_num_tv).performClick();
        page.findViewById(R.id.booklist_collect_num_tv).performClick();
        settle();
        assertEquals(1, api.list("501").getInt("like"));
        assertEquals(1, detail.getDetailBean().mFavNum);
        assertEquals(Arrays.asList("501"), Arrays.asList(api.favourites().toArray()));

        // The likes entry opens another ActivityMyBookList, which must now show the list just
        // favourited.
        tabs.getCurrentFragment().getView().findViewById(R.id.me_list_item_like).performClick();
        ListView likes = find(start(main, ActivityMyBookList.class).getWindow().getDecorView(), ListView.class, null);
        assertEquals("Sea stories", likes.getItemAtPosition(0));

        page.findViewById(R.id.booklist_edit_bt).performClick();
        ActivityDetailEdit edit = start(page, ActivityDetailEdit.class);
        edit.findViewById(R.id.booklist_name_tv).performClick();
        MainScreen.idle(500);
        // The rename dialog's field and its OK button have no ids used here, so they are found as
        // the first shown EditText and the TextView with the platform's OK string.
        find(edit.getWindow().getDecorView(), EditText.class, null).setText("Sea and storm");
        find(edit.getWindow().getDecorView(), TextView.class, edit.getString(android.R.string.ok)).performClick();
        settle();
        assertEquals("Sea and storm", api.list("501").getString("name"));
        // The rename must leave the description on the server unchanged.
        assertEquals("Tales of the sea", api.list("501").getString("description"));
        // the switch left of the readers' additions opens the list to them
        ((ViewGroup) find(edit.getWindow().getDecorView(), TextView.class, edit.getString(R.string.booklist_detail_repenish)).getParent()).getChildAt(0).performClick();
        // The switch opens a SwitchPopup; tapping its open item must show the can-add message.
        SwitchPopup open = (SwitchPopup) Shadows.shadowOf(edit.getApplication()).getLatestPopupWindow();
        assertEquals(edit.getString(R.string.booklist_detail_name_can_add), SignIn.toast(open.getOpenView()));
        // The server stores an open list as can_add "yes".
        assertEquals("yes", api.list("501").getString("can_add"));
    }

    @Test
    public void moreBooksComeFromTheServer() throws Exception {
        BookListApi api = ApiServer.start().api(BookListApi.class);
        api.addList("601", "Long reads", "", "someone");
        for (int i = 1; i <= 12; i++) {
            api.addBook("601", String.valueOf(700 + i), "Book " + i, "Author " + i);
        }
        ActivityOnline page = detail("601");
        BookListDetailFragment detail = (BookListDetailFragment) page.getCoverFragmentManager().getTopFragment();
        // The list has twelve books but the first page brings only ten.
        assertEquals(10, detail.getDetailBean().mDetailBookList.size());
        // Saves the fragment's state into a parcel while it holds ten books, so it can later seed
        // a new instance as a recreation would.
        Parcel saved = Parcel.obtain();
        page.getSupportFragmentManager().saveFragmentInstanceState(detail).writeToParcel(saved, 0);

        scrollToEnd(find(page.getWindow().getDecorView(), ViewLoadMore.class, null));
        assertEquals(12, detail.getDetailBean().mDetailBookList.size());
        assertEquals("Book 12", ((BeanDetailBook) detail.getDetailBean().mDetailBookList.get(11)).mBookName);

        // Rebuilt from the state saved at ten books, as after a rotation, the page still pages on.
        saved.setDataPosition(0);
        // A fresh instance given the saved state must again show ten books and still load the last
        // two, so the paging position has to survive the saved state.
        BookListDetailFragment rebuilt = BookListDetailFragment.newInstance("601");
        rebuilt.setInitialSavedState(Fragment.SavedState.CREATOR.createFromParcel(saved));
        page.getCoverFragmentManager().startFragment(rebuilt);
        settle();
        assertEquals(10, rebuilt.getDetailBean().mDetailBookList.size());
        scrollToEnd(find(rebuilt.getView(), ViewLoadMore.class, null));
        assertEquals(12, rebuilt.getDetailBean().mDetailBookList.size());
    }

    private static void scrollToEnd(ListView books) throws Exception {
        // Scrolls by half the list's height twenty times, idling between steps so the load-more
        // view can ask for the next page, then settles for the server's answer.
        for (int i = 0; i < 20; i++) {
            books.scrollListBy(books.getHeight() / 2);
            MainScreen.idle(100);
        }
        settle();
    }

    @Test
    public void addBooksOpensTheSearchPageAndTheDetailShowsTheAddedBook() throws Exception {
        BookListApi api = ApiServer.start().api(BookListApi.class);
        api.addList("602", "Short reads", "", "reader2");
        api.addBook("602", "801", "Walden", "Henry David Thoreau");
        // Without this settle, the stored account read at start could overwrite the user set on
        // the next line.
        settle(); // the app's start has read the stored account
        Account.getInstance().changeUser("reader2", "");
        ActivityOnline page = detail("602");
        BookListDetailFragment detail = (BookListDetailFragment) page.getCoverFragmentManager().getTopFragment();

        page.findViewById(R.id.detail_edit_add_book).performClick();
        // Skips started intents that have no component, so only an explicit activity start is
        // checked.
        ShadowActivity.IntentForResult opened;
        do {
            opened = Shadows.shadowOf(page).getNextStartedActivityForResult();
        } while (opened.intent.getComponent() == null);
        assertEquals(ActivityBookListAddBook.class.getName(), opened.intent.getComponent().getClassName());
        ActivityBookListAddBook search = Robolectric.buildActivity(ActivityBookListAddBook.class, opened.intent).setup().get();
        settle();
        String url = Shadows.shadowOf(OnlinePage.webView(search)).getLastLoadedUrl();
        // The search page's web view must load the search URL carrying this list's id as
        // booklistId.
        assertTrue(url, url.contains("/zybook/u/p/search.php?") && url.contains("&booklistId=602"));

        // The search page adds the chosen book on its server, then closes.
        api.addBook("602", "802", "Nature", "Ralph Waldo Emerson");
        // Closing through the JavaScript bridge finishes the search activity. Its result is then
        // passed back to the detail page by hand with receiveResult.
        OnlinePage.bridge(search).closeCurrActivity("", "");
        assertTrue(search.isFinishing());
        Shadows.shadowOf(page).receiveResult(opened.intent, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());
        settle();
        // The detail reloads and now holds both books, the added one second.
        assertEquals(2, detail.getDetailBean().mDetailBookList.size());
        assertEquals("Nature", ((BeanDetailBook) detail.getDetailBean().mDetailBookList.get(1)).mBookName);
    }

    @Test
    public void editPageOfAListTheServerRefusesShowsTheRetryTip() throws Exception {
        ApiServer.start();
        // the server has no list 699 and answers with its error message
        ActivityDetailEdit edit = edit("699", "Gone");
        // The server refuses the unknown list 699, so the edit page shows the network error tip.
        assertNotNull(find(edit.getWindow().getDecorView(), TextView.class, edit.getString(R.string.tip_net_error)));
    }

    @Test
    public void switchesTheServerRefusedCanBeSetAgain() throws Exception {
        BookListApi api = ApiServer.start().api(BookListApi.class);
        api.addList("603", "Night reads", "", "reader3");
        // A one-element array lets the anonymous handler read a flag that the test flips between
        // picks.
        final boolean[] refuse = {true};
        ApiServer.get().add(new ApiServer.Api() {
            @Override
            public boolean serve(Call call) throws Exception {
                // While refuse is set, every client_update_booklist_v1 call is failed with a code
                // and message and reported as answered, so the change is never stored.
                if (refuse[0] && call.is("client_update_booklist_v1")) {
                    call.fail(31299, "try later");
                    return true;
                }
                return false;
            }
        });
        ActivityDetailEdit edit = edit("603", "Night reads");
        // The readers' additions switch has no id; it is the first child of the row that holds its
        // label.
        View additions = ((ViewGroup) find(edit.getWindow().getDecorView(), TextView.class, edit.getString(R.string.booklist_detail_repenish)).getParent()).getChildAt(0);
        View visibility = edit.findViewById(R.id.booklist_switch_iv);
        // For each target state, both switches are first picked while the server refuses, then
        // picked again once it accepts. The stored values prove that a refused pick does not stop
        // the same value from being picked again. For example, open true must give can_add "yes"
        // and is_public "public", and false must give "" and "private".
        for (boolean open : new boolean[] {true, false}) {
            refuse[0] = true;
            pick(additions, open);
            pick(visibility, open);
            refuse[0] = false;
            pick(additions, open);
            pick(visibility, open);
            assertEquals(open ? "yes" : "", api.list("603").optString("can_add"));
            assertEquals(open ? "public" : "private", api.list("603").optString("is_public"));
        }
    }

    /** Opens the switch's popup and picks its open or its close item. */
    private static void pick(View switchView, boolean open) throws Exception {
        switchView.performClick();
        // The latest popup on the application is taken, so it must be the one this click has just
        // opened.
        SwitchPopup popup = (SwitchPopup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        (open ? popup.getOpenView() : popup.getCloseView()).performClick();
        settle();
    }

    /** A book list's edit page, as the detail's edit button opens it. */
    private static ActivityDetailEdit edit(String bookListId, String name) throws Exception {
        // Builds the edit page from the same two extras that the detail's edit button passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailEdit.class).putExtra("bookListId", bookListId).putExtra("bookListName", name);
        ActivityDetailEdit edit = Robolectric.buildActivity(ActivityDetailEdit.class, intent).setup().get();
        settle();
        return edit;
    }

    /** A book list's detail page, as a list's link opens it. */
    private static ActivityOnline detail(String bookListId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class).putExtra("bookListId", bookListId);
        ActivityOnline page = Robolectric.buildActivity(ActivityOnline.class, intent).setup().get();
        settle();
        return page;
    }

    /** Builds the activity that from started last, once it has had its server answers. */
    private static <T extends Activity> T start(Activity from, Class<T> type) throws Exception {
        // Idles first so the click's activity start has been recorded. It then skips intents
        // without a component and checks that the next one targets the expected class.
        MainScreen.idle(300);
        Intent intent;
        do {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The first shown view of the type, with that text when text is given. */
    private static <V extends View> V find(View view, Class<V> type, String text) {
        // A hidden view hides its whole subtree, so the search stops there. The search is depth
        // first in child order. The text check casts to TextView, so a text may only be given
        // together with a TextView type.
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Ten rounds of a 100 ms sleep and 100 ms of idling give worker threads about a second to
     * answer and the main looper time to run what they post.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            MainScreen.idle(100);
        }
    }
}
