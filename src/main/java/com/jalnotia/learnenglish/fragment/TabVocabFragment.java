/*
 * Shows the common-vocabulary category list in both a list view and a grid view backed by one
 * adapter. The list is requested through ServerDataController on the thread pool, and the reply
 * arrives in a Handler callback that stores it, passes it to BookMarkDB, builds the adapter and
 * loads native ads. onResume reapplies bookmarks to the cached list once it exists, and a tapped
 * item opens PhraseActivity with that category.
 */
package com.jalnotia.learnenglish.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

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

public class TabVocabFragment extends BaseFragment implements OnClickItem {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(
                R.layout.fragment_category, container, false);
        setTitle(getString(R.string.menu_common_vocab));
        lvCategory = fragment.findViewById(R.id.lv_category);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);
        getlistcategory();
        return fragment;
    }

    private void getlistcategory() {
        WebserviceMess msg = new WebserviceMess();
        // Request id for the category list
        msg.setMessId(DefMessage.MESS_ID_GET_LIST_CATEGORY_COMMON_VOCAB);
        // The Handler is created on the thread running this method, so the reply is handled there;
        // every branch returns false.
        new ServerDataController(getActivity(), new Handler(message -> {
            WebserviceMess dataResponse = (WebserviceMess) message.obj;
            // A null reply leaves both views unfaded and without an adapter.
            if (dataResponse == null) {
                return false;
            }
            UtilFunction.fadeInView(lvCategory, 500);
            UtilFunction.fadeInView(gridviewCategory, 500);
            lstcategory = (ArrayList) dataResponse.getData();
            // A missing or empty list still fades both views in, but they get no adapter.
            if (lstcategory == null || lstcategory.size() == 0)
                return false;
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setCategoryBookMark(lstcategory);

            adapter = new CategoryAdapter(getActivity(), lstcategory, this);
            lvCategory.setAdapter(adapter);
            // One adapter serves both views; which of them is visible is left to the layout.
            gridviewCategory.setAdapter(adapter);
            loadNativeAds();
            return false;
        }), msg).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the first reply has built the adapter; afterwards bookmark data is
        // reapplied and the views redrawn each time the tab resumes.
        if (adapter != null && lstcategory != null) {
            BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
            bookMarkDB.setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startOnClickItem(int position) {
        Intent intent = new Intent(getActivity(), PhraseActivity.class);
        // position indexes lstcategory as filled by the reply; the receiving activity must read
        // the extra under this exact key spelling.
        intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(position));
        startActivity(intent);
    }
}
