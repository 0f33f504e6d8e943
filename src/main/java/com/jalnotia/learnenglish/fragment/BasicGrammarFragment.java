/*
 * Shows the list of basic grammar topics. onCreateView inflates the layout and calls getdata.
 * getdata parses the grammar_data string array on a worker thread into CategoryEntry items with
 * ids from 1. The worker then signals handler, which fades the list in and attaches a
 * GrammarFullAdapter on the handler's thread.
 */
package com.jalnotia.learnenglish.fragment;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.adapter.GrammarFullAdapter;
import com.jalnotia.learnenglish.entry.CategoryEntry;

import eaglecs.lib.common.UtilFunction;

import java.util.ArrayList;

public class BasicGrammarFragment extends Fragment {

    private View fragment;
    private ListView listView;
    private GrammarFullAdapter adapter;

    ArrayList<CategoryEntry> data;

    public BasicGrammarFragment() {
        // Required empty public constructor
        data = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_basic_grammar, container, false);
        listView = fragment.findViewById(R.id.list_view_general);
        getdata();
        return fragment;
    }

    private void getdata(){
        // A recreated view loads the list afresh. The resources are taken while the fragment is
        // attached; the string array is parsed off the main thread. The list view is only touched
        // from the handler.
        data.clear();
        final Resources resources = getResources();
        Thread getdata = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] lstdata = resources.getStringArray(R.array.grammar_data);
                if(lstdata != null && lstdata.length != 0){
                    for(int i = 0 ; i < lstdata.length ; i++){
                        // Each item is split at commas; the first field, trimmed, becomes the
                        // title and the second the URL, and any further fields are ignored.
                        String[] temp = lstdata[i].split(",");
                        CategoryEntry entry = new CategoryEntry();
                        entry.setId(i+1);
                        entry.setTitle(temp[0].trim());
                        entry.setUrl(temp[1].trim());
                        data.add(entry);
                    }
                    // With an empty array no message is sent, so no adapter is set.
                    handler.sendEmptyMessage(0);
                }
            }
        });
        getdata.start();
    }

    /**
     * Built without an explicit looper, so it runs on the looper of the thread that creates the
     * fragment, which is where the list view is changed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The fade-in runs before the empty check, so the list is shown even when there is
            // nothing to bind.
            UtilFunction.fadeInView(listView, 500);
            if (data == null || data.size() == 0) {
                return false;
            }
            adapter = new GrammarFullAdapter(getActivity(), data);
            listView.setAdapter(adapter);
            return false;
        }
    });
}
