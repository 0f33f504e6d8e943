// Stand-in for the maker's utility library (eaglecs.lib): JalnotiaAppActivity, the other-apps list.
package eaglecs.lib.awabeapp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import eaglecs.lib.common.UtilFunction;

/**
 * Lists DefJalnotiaApp.appList (name, description); a row opens that app's store page. Views are
 * built in code since a library cannot see the app's resources.
 */
public class JalnotiaAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<AppEntry> apps = DefJalnotiaApp.appList != null ? DefJalnotiaApp.appList
                : new ArrayList<AppEntry>();
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<AppEntry>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                AppEntry entry = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(entry.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(entry.getDescription());
                return view;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) ->
                UtilFunction.gotoAppMarket(this, apps.get(position).getStrpackage()));
        setContentView(listView);
    }
}
