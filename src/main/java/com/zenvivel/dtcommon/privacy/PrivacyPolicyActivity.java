package com.zenvivel.dtcommon.privacy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.orange.onekeylockscreen.R;

/**
 * The privacy policy, built like AgreementActivity.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgreementActivity.showText(this, R.string.policy_title, R.string.policy_content);
    }
}
