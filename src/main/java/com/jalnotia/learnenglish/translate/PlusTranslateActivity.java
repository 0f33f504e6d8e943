package com.jalnotia.learnenglish.translate;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.common.Util;

/**
 * Lists the words of a phrase; tapping one opens the dictionary for it.
 */
public class PlusTranslateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_translate);

        String phrase = getIntent().getStringExtra("EXTRA_PHRASE");
        if (phrase == null) phrase = "";
        ((TextView) findViewById(R.id.tv_plus_translate_title)).setText(phrase);

        final String[] words = phrase.trim().split("\\s+");
        ListView listView = findViewById(R.id.lv_plus_translate);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, words));
        listView.setOnItemClickListener((parent, view, position, id) ->
                Util.translate(PlusTranslateActivity.this, words[position], "en"));

        findViewById(R.id.btn_plus_translate_close).setOnClickListener(v -> finish());
    }
}
