// Stand-in for the maker's utility library (eaglecs.lib): RatingJalnotiaAppActivity, asks for a rating.
package eaglecs.lib.awabeapp;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.controler.ReferenceControl;

/**
 * Asks the user to rate this app. Rate stores that it was rated and opens its store page; Later
 * just closes. Views are built in code.
 */
public class RatingJalnotiaAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView tvMessage = new TextView(this);
        tvMessage.setText("Do you like this app? Please rate it.");
        tvMessage.setTextSize(18);
        tvMessage.setPadding(0, 0, 0, pad);
        layout.addView(tvMessage);

        Button btnRate = new Button(this);
        btnRate.setText("Rate");
        btnRate.setOnClickListener(v -> {
            ReferenceControl.setRatedApp(this, true);
            UtilFunction.gotoAppMarket(this, getPackageName());
            finish();
        });
        layout.addView(btnRate);

        Button btnLater = new Button(this);
        btnLater.setText("Later");
        btnLater.setOnClickListener(v -> finish());
        layout.addView(btnLater);

        setContentView(layout);
    }
}
