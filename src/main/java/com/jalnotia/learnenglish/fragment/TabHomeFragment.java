/*
 * Shows the home category list in a list view and a grid view that share one CategoryAdapter.
 * onCreateView binds the views and sends the general category request to ServerDataController on
 * the thread pool. The Handler callback fades the views in, stores the categories in lstcategory,
 * runs them through BookMarkDB, attaches the adapter and then loads native ads. onResume repeats
 * the bookmark pass on that same list. Item taps come through startOnClickItem and open
 * PhraseActivity with the chosen category.
 */
package com.jalnotia.learnenglish.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotia.learnenglish.PhraseActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.adapter.CategoryAdapter;
import com.jalnotia.learnenglish.common.DefMessage;
import com.jalnotia.learnenglish.control.ServerDataController;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.object.OnClickItem;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.WebserviceMess;

import java.util.ArrayList;

public class TabHomeFragment extends BaseFragment implements View.OnClickListener, OnClickItem {

    /**
     * This holds the root view inflated in onCreateView.
     */
    private View fragment;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_category, container, false);

        setTitle(getString(R.string.tab_home));

        lvCategory = fragment.findViewById(R.id.lv_category);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);

        // The request completes later. Until then the returned view has no adapter and no data.
        getlistcategory();

        return fragment;
    }

    private void getlistcategory() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_GET_LIST_CATEGORY);
        // The Handler is created on the thread that calls getlistcategory, so handleMessage runs
        // there and may update the views. The task places its WebserviceMess in msg.obj. A null
        // result ends the callback with both views left as they were.
        ServerDataController control = new ServerDataController(getActivity(), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess result = (WebserviceMess) msg.obj;
                if (result == null) {
                    return false;
                }
                // The fade-in runs for any non-null result, including an empty one.
                UtilFunction.fadeInView(lvCategory, 500);
                UtilFunction.fadeInView(gridviewCategory, 500);
                lstcategory = (ArrayList) result.getData();
                // With a null or empty list, no adapter is set and no ads are requested.
                if (lstcategory != null && lstcategory.size() != 0) {
                    new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
                    adapter = new CategoryAdapter(getActivity(), lstcategory, TabHomeFragment.this);
                    lvCategory.setAdapter(adapter);
                    // The grid and the list share one adapter, so data changes reach both.
                    gridviewCategory.setAdapter(adapter);

                    loadNativeAds();
                }
                return false;
            }
        }), mess);
        // The task is started on the shared thread pool, so it does not wait behind other serial
        // AsyncTasks.
        control.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is skipped until the first non-empty result has built the adapter. After that,
        // bookmark state is re-read into the same list and both views are redrawn.
        if (adapter != null && lstcategory != null) {
            new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Plain view clicks do nothing. Category taps reach the fragment through startOnClickItem
     * instead.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void startOnClickItem(int pos) {
        Intent intent = new Intent(getActivity(), PhraseActivity.class);
        // pos must be a valid index in lstcategory. The chosen entry is sent under the extra key
        // EXTRA_CATEFORY_ENTRY.
        intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(pos));
        startActivity(intent);
    }
}
