/*
 * Shows the home category list in a single RecyclerView laid out vertically, as a variant built on
 * BaseFragment_ and CategoryAdapter_. onCreateView configures the recycler, starts the general
 * category request on the thread pool, and calls refreshAd on the root view. The Handler callback
 * stores the categories in lstcategory, runs them through BookMarkDB and attaches the adapter.
 * onResume repeats the bookmark pass on that list, and a tapped category opens PhraseActivity.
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

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalnotia.learnenglish.PhraseActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.adapter.CategoryAdapter_;
import com.jalnotia.learnenglish.common.DefMessage;
import com.jalnotia.learnenglish.control.ServerDataController;
import com.jalnotia.learnenglish.database.BookMarkDB;
import com.jalnotia.learnenglish.object.OnClickItem;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.WebserviceMess;

import java.util.ArrayList;

public class TabHomeFragment_ extends BaseFragment_ implements View.OnClickListener, OnClickItem {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_category_, container, false);

        setTitle(getString(R.string.tab_home));

        rcvCategory = fragment.findViewById(R.id.rcv_category);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip a full re-layout of itself on updates.
        rcvCategory.setHasFixedSize(true);
        rcvCategory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        getlistcategory();
        // The ad refresh starts right after the request is sent and does not wait for categories.
        // That differs from the list-and-grid fragments, which load ads only after data arrives.
        refreshAd(fragment);

        return fragment;
    }

    private void getlistcategory() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_GET_LIST_CATEGORY);
        ServerDataController control = new ServerDataController(getActivity(), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // The WebserviceMess arrives in msg.obj on the thread that created the Handler. A
                // null result leaves the recycler hidden.
                WebserviceMess result = (WebserviceMess) msg.obj;
                if (result == null) {
                    return false;
                }
                // The recycler fades in for every non-null result, even when it holds no
                // categories.
                UtilFunction.fadeInView(rcvCategory, 500);
                lstcategory = (ArrayList) result.getData();
                // An empty or null list leaves the recycler without an adapter.
                if (lstcategory != null && lstcategory.size() != 0) {
                    new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
                    adapter = new CategoryAdapter_(getActivity(), lstcategory, TabHomeFragment_.this);
                    rcvCategory.setAdapter(adapter);
                }
                return false;
            }
        }), mess);
        // The request runs on AsyncTask's thread pool rather than its default serial executor.
        control.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens until the first non-empty result has built the adapter. Each resume
        // after that refreshes the same list from BookMarkDB and redraws it.
        if (adapter != null && lstcategory != null) {
            new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Left empty; category taps are delivered through startOnClickItem instead.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void startOnClickItem(int pos) {
        Intent intent = new Intent(getActivity(), PhraseActivity.class);
        // pos indexes lstcategory directly. The selected entry is handed to PhraseActivity as the
        // EXTRA_CATEFORY_ENTRY extra.
        intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(pos));
        startActivity(intent);
    }
}
