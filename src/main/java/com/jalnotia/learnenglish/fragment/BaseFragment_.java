/*
 * Base for category fragments built on the platform Fragment class, with a RecyclerView and its
 * own adapter, and the same title setter as BaseFragment.
 */
package com.jalnotia.learnenglish.fragment;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.adapter.CategoryAdapter_;
import com.jalnotia.learnenglish.entry.CategoryEntry;

import eaglecs.lib.controler.ReferenceControl;

import java.util.ArrayList;

public class BaseFragment_ extends Fragment {
    View fragment;
    RecyclerView rcvCategory;
    CategoryAdapter_ adapter;
    ArrayList<CategoryEntry> lstcategory;

    protected void setTitle(String sTitle){
        // The view is looked up in the hosting activity's layout, so the fragment must be
        // attached.
        final TextView tvTitle = getActivity().findViewById(R.id.tv_title);
        tvTitle.setText(sTitle);
    }

    public void refreshAd(View topAdView) {
        if(!isAdded())
            return;
        ReferenceControl.isProActive(getActivity());
    }

}
