/*
 * Shows title and translation pairs for a search list and narrows them as the user types. getView
 * reuses recycled rows through a ViewHolder stored as each row's tag. The filter always scans the
 * list given to the constructor and replaces the shown list with each result, so clearing the
 * query restores every entry.
 */
package com.jalnotia.learnenglish.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.entry.PhraseEntry;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter implements Filterable {

    Activity mContext;
    ArrayList<PhraseEntry> entries = new ArrayList<>();
    PhraseFilter phrasefilter = new PhraseFilter();
    /**
     * Unfiltered list from the constructor; every search runs over it, not over the shown list.
     */
    private ArrayList<PhraseEntry> lstfilter;

    public SearchAdapter(Activity c, ArrayList<PhraseEntry> entries) {
        super();
        this.mContext = c;
        this.entries = entries;
        lstfilter = entries;
    }

    public ArrayList<PhraseEntry> getEntries() {
        return entries;
    }

    public ArrayList<PhraseEntry> getData() {
        return entries;
    }

    @Override
    public int getCount() {
        // entries can be null only if the constructor received null, because filter results always
        // carry a list.
        if (entries == null) {
            return 0;
        }
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position).getId();
    }

    @Override
    public long getItemId(int position) {
        return entries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled row is offered; otherwise the holder stored as the tag
        // gives the row's text views without another lookup.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_search, null);
            holder = new ViewHolder();
            holder.tvEnglish = convertView.findViewById(R.id.tv_title);
            holder.tvTranslate = convertView.findViewById(R.id.tv_translate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhraseEntry phraseEntry = entries.get(position);
        holder.tvTranslate.setText(phraseEntry.getTranslate());
        holder.tvEnglish.setText(phraseEntry.getTitle());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return phrasefilter;
    }

    static class ViewHolder {
        TextView tvEnglish;
        TextView tvTranslate;
    }

    private class PhraseFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // An entry matches when its lowercased title, a space and its lowercased translation
            // together contain the lowercased query. Because of the joining space, a query can
            // span both parts: a title "good morning" with translation "hello" matches the query
            // "morning hel".
            String strSearch = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();
            ArrayList<PhraseEntry> mList = new ArrayList<>();
            for (int i = 0; i < lstfilter.size(); i++) {
                String titleAndTranslate = lstfilter.get(i).getTitle().toLowerCase()
                        + " " + lstfilter.get(i).getTranslate().toLowerCase();
                if (titleAndTranslate.contains(strSearch)) {
                    mList.add(lstfilter.get(i));
                }
            }
            results.count = mList.size();
            results.values = mList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the matches; lstfilter keeps the full list for the next
            // search.
            entries = (ArrayList<PhraseEntry>) results.values;
            notifyDataSetChanged();
        }
    }
}
