// Stand-in for the maker's utility library (eaglecs.lib): AdmodJalnotiaAppActivity, the house-ad screen.
package eaglecs.lib.awabeapp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.controler.ReferenceControl;

/**
 * Shows the app in extra "EXTRA_APP_ENTRY" with Install (its store page) and Close, and records
 * it as shown so it is not offered again. Views are built in code.
 */
public class AdmodJalnotiaAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppEntry appEntry = (AppEntry) getIntent().getSerializableExtra("EXTRA_APP_ENTRY");
        if (appEntry == null) {
            finish();
            return;
        }
        ReferenceControl.setIntValue(this, appEntry.getStrpackage(),
                ReferenceControl.getIntValue(this, appEntry.getStrpackage()) + 1);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView tvName = new TextView(this);
        tvName.setText(appEntry.getName());
        tvName.setTextSize(20);
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(tvName);

        TextView tvDescription = new TextView(this);
        tvDescription.setText(appEntry.getDescription());
        tvDescription.setPadding(0, pad / 2, 0, pad);
        layout.addView(tvDescription);

        Button btnInstall = new Button(this);
        btnInstall.setText("Install");
        btnInstall.setOnClickListener(v -> {
            UtilFunction.gotoAppMarket(this, appEntry.getStrpackage());
            finish();
        });
        layout.addView(btnInstall);

        Button btnClose = new Button(this);
        btnClose.setText("Close");
        btnClose.setOnClickListener(v -> finish());
        layout.addView(btnClose);

        setContentView(layout);
    }
}
