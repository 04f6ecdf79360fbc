package com.zenvivel.dtcommon.privacy;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.orange.onekeylockscreen.R;

/**
 * The user agreement: a bar with a back arrow and the title, and the text below it.
 */
public class AgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showText(this, R.string.agreement_title, R.string.agreement_content);
    }

    /**
     * Builds the screen in code, so no layout is needed. The back arrow closes it.
     */
    static void showText(AppCompatActivity activity, int titleId, int contentId) {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setTitle(titleId);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description);
        toolbar.setNavigationOnClickListener(v -> activity.finish());
        TextView content = new TextView(activity);
        content.setId(android.R.id.text1);
        content.setPadding(padding, padding, padding, padding);
        content.setText(contentId);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar);
        root.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        activity.setTitle(titleId);
        activity.setContentView(root);
    }
}
