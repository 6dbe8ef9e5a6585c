/*
 * Holds the category list for the reading-preference fragment and uploads the user's choice. The
 * constructor seeds one unselected CategoryItem per entry of SelectBookConfig.typeIds. The
 * fragment changes selection on these same objects through getCategories, and savePreferences
 * later reads those flags to build the request. finishHostActivity closes the host activity after
 * a short delay, but only if the fragment is still attached at that moment.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;

import com.torbedor.iReader.account.AccountRequestHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserPrefs;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.net.PostChannel;
import com.torbedor.net.ResponseListener;
import com.vellelor.iReader.ui.activity.SelectBook.preference.CategoryItem;
import com.vellelor.iReader.ui.activity.SelectBook.preference.SelectBookConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectBookFreePresenter extends FragmentPresenter<SelectBookFreeFragment>{

    private List<CategoryItem> mCategories = new ArrayList<CategoryItem>();

    public SelectBookFreePresenter(SelectBookFreeFragment view) {
        super(view);
        for (int i = 0; i < SelectBookConfig.typeIds.length; i++) {
            // typeTitles is read at the same index, so it must be at least as long as typeIds;
            // each item starts with no labels, icon 0 and upload id 0.
            mCategories.add(new CategoryItem(SelectBookConfig.typeIds[i], SelectBookConfig.typeTitles[i], null, 0, 0));
        }
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
    }

    /**
     * Returns the list itself, so selection changes made through it are exactly what
     * savePreferences later reads.
     */
    public List<CategoryItem> getCategories() {
        return mCategories;
    }

    /**
     * Sends the ids of the chosen categories; the server answers with the preferences it keeps,
     * which UserPrefs keeps.
     */
    public void savePreferences() {
        StringBuilder ids = new StringBuilder();
        for (CategoryItem item : mCategories) {
            if (item.isSelected()) {
                // Comma-joins the selected ids in list order: with the default ids, choosing 8 and
                // 1 gives "8,1", and choosing none sends an empty string.
                ids.append(ids.length() > 0 ? "," : "").append(item.getId());
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("preferences", ids.toString());
        // addSignParam is called once the preferences entry is in place, on the same map that is
        // then posted.
        AccountRequestHelper.addSignParam(params);
        new PostChannel(new ResponseListener() {
            @Override
            public void onHttpEvent(int eventType, Object obj) {
                try {
                    // The response is parsed only for event type 5; any other event, a code that
                    // is non-zero or missing (it defaults to -1), or a parse error leaves
                    // UserPrefs unchanged.
                    JSONObject json = eventType == 5 ? new JSONObject((String) obj) : null;
                    if (json != null && json.optInt("code", -1) == 0) {
                        UserPrefs.updatePreferences(json.getJSONObject("body"));
                    }
                } catch (Exception e) {
                }
            }
        }).postParams(URL.URL_UPLOAD_BOOK_CLASSFY_V6700, params);
    }

    public void finishHostActivity(){
        // Runs 500 ms later on the application handler, and attachment is checked when the
        // runnable fires, so finish is skipped if the fragment was detached during the delay.
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(isViewAttached()){
                    mView.getActivity().finish();
                }
            }
        },500);
    }
}
