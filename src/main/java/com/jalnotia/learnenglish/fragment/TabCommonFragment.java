/*
 * Lists the categories of the 1000-phrase set, using the same shared category layout in both list
 * and grid form. A server request tagged with the 1000-phrase message id is answered through a
 * Handler. That callback fills lstcategory, applies bookmark state from BookMarkDB, attaches one
 * adapter to both views and loads native ads. onResume repeats the bookmark pass on the same list,
 * and taps open PhraseActivity.
 */
package com.jalnotia.learnenglish.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

public class TabCommonFragment extends BaseFragment implements OnClickItem {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_category, container, false);

        setTitle(getString(R.string.phrase_1000));

        lvCategory = fragment.findViewById(R.id.lv_category);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);
        // Returns immediately, because the category data is filled in later by the Handler
        // callback.
        getlistcategoryphrase();
        return fragment;
    }


    private void getlistcategoryphrase() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_GET_LIST_CATEGORY_1000PHRASE);
        // The callback returns false in every branch. A null msg.obj stops it before any view
        // changes.
        ServerDataController control = new ServerDataController(getActivity(), new Handler(msg -> {
            WebserviceMess result = (WebserviceMess) msg.obj;
            if (result == null) {
                return false;
            }
            UtilFunction.fadeInView(lvCategory, 500);
            UtilFunction.fadeInView(gridviewCategory, 500);
            // The raw cast relies on the server data being a list of category entries that the
            // adapter and PhraseActivity accept.
            lstcategory = (ArrayList) result.getData();
            if (lstcategory != null && lstcategory.size() != 0) {
                // BookMarkDB sees the list before the adapter is built, so the first draw already
                // includes it.
                new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
                adapter = new CategoryAdapter(getActivity(), lstcategory, TabCommonFragment.this);
                lvCategory.setAdapter(adapter);
                gridviewCategory.setAdapter(adapter);

                loadNativeAds();
            }
            return false;
        }), mess);
        // The task runs on the shared thread pool, not the serial AsyncTask executor.
        control.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is skipped until a non-empty result has created the adapter. After that, the same
        // list object is refreshed and redrawn.
        if (adapter != null && lstcategory != null) {
            new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startOnClickItem(int pos) {
        Intent intent = new Intent(getActivity(), PhraseActivity.class);
        // The tapped entry is sent under the key EXTRA_CATEFORY_ENTRY, which PhraseActivity reads.
        intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(pos));
        startActivity(intent);
    }
}
