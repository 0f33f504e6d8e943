/*
 * Lists grammar topics, each row showing an entry's title and id, and opens the grammar detail
 * screen for a tapped row. getView fills either a reused or a newly inflated row, and
 * startContentActivity builds the Intent that carries the chosen entry.
 */
package com.jalnotia.learnenglish.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.learnenglish.GrammarContentActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.entry.CategoryEntry;

import java.util.ArrayList;

public class GrammarFullAdapter extends BaseAdapter {
    /**
     * Taken from this adapter's activity. If the activity is null, it stays null and getView
     * throws.
     */
    private LayoutInflater inflater = null;
    private final ArrayList<CategoryEntry> data;
    Activity activity;

    public GrammarFullAdapter(Activity activity, ArrayList<CategoryEntry> data) {
        this.data = data;
        this.activity = activity;
        if (activity == null)
            return;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not the entries' own ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            final CategoryEntry entry = (CategoryEntry) getItem(position);
            View vi = convertView;

            // A new row is inflated only when none is offered for reuse; a reused row has its
            // title, number and listener overwritten below.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.item_general, null);
            }

            LinearLayout ln = vi.findViewById(R.id.item_grammar);
            TextView title = vi.findViewById(R.id.title);
            TextView number = vi.findViewById(R.id.topic_number);

            title.setText(entry.getTitle());
            // Concatenating with "" turns the id into text, since an int passed to setText would
            // be read as a string resource id; for id 7 the row shows "7".
            number.setText(entry.getId() + "");
            ln.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vi) {
                    // send to detail Activity
                    startContentActivity(entry);
                }
            });

            return vi;
    }

    /**
     * Sends the entry and its title under two fixed extra keys, which the receiving activity must
     * read under the same names. It needs the non-null activity to build and start the Intent, and
     * being protected, a subclass can override it to open another screen.
     */
    protected void startContentActivity(CategoryEntry entry) {

        Intent i = new Intent(activity, GrammarContentActivity.class);
        i.putExtra("EXTRA_GRAMMAR_CATEGORY", entry);
        i.putExtra("EXTRA_GRAMMAR_TITLE", entry.getTitle());
        activity.startActivity(i);
    }
}
