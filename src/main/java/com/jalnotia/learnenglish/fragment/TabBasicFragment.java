/*
 * Shows the basic-vocabulary categories in a list and a grid that share one adapter. onCreateView
 * binds both views and starts a server fetch. The Handler callback stores the result in
 * lstcategory, passes it through BookMarkDB and then loads native ads. onResume repeats the
 * bookmark step on the same list, and a tapped item opens PhraseActivity.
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

public class TabBasicFragment extends BaseFragment implements OnClickItem {
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_category, container, false);

        setTitle(getString(R.string.menu_basic_vocab));

        lvCategory = fragment.findViewById(R.id.lv_category);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);
        // The fetch is asynchronous, so the view is returned before any category appears.
        getlistcategory();
        return fragment;
    }

    private void getlistcategory() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_GET_LIST_CATEGORY_BASIC_VOCAB);
        // The Handler is built on the calling thread, so this callback runs there and can touch
        // the views. The task delivers its WebserviceMess as msg.obj, and a null result leaves
        // both views hidden.
        ServerDataController control = new ServerDataController(getActivity(), new Handler(msg -> {
            WebserviceMess result = (WebserviceMess) msg.obj;
            if (result == null) {
                return false;
            }
            // Both views fade in whenever a result arrives, even one with no categories.
            UtilFunction.fadeInView(lvCategory, 500);
            UtilFunction.fadeInView(gridviewCategory, 500);
            lstcategory = (ArrayList) result.getData();
            if (lstcategory != null && lstcategory.size() != 0) {
                new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
                // One adapter instance backs both the list and the grid, so a single
                // notifyDataSetChanged refreshes both.
                adapter = new CategoryAdapter(getActivity(), lstcategory, TabBasicFragment.this);
                lvCategory.setAdapter(adapter);
                gridviewCategory.setAdapter(adapter);

                loadNativeAds();
            }
            return false;
        }), mess);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks rather than queue
        // behind them.
        control.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both must be set, which happens only after a non-empty result. Until then there is
        // nothing to refresh.
        if (adapter != null && lstcategory != null) {
            new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
            adapter.setData(lstcategory);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startOnClickItem(int pos) {
        Intent intent = new Intent(getActivity(), PhraseActivity.class);
        // pos is used as a direct index into lstcategory.
        intent.putExtra("EXTRA_CATEFORY_ENTRY", lstcategory.get(pos));
        startActivity(intent);
    }
}
