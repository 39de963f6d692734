/*
 * Shows the first step of device setup and picks the next screen from the JUMP_TYPE extra. Type 1,
 * the default, continues the access-point flow with ApAddDeviceOneActivity. Any other value grays
 * the step-two and step-three images and opens DeviceConnectionWifiActivity. A tips link opens a
 * dialog that joins two failure prompts.
 */
package com.talleto.newpublicapp.activity.ap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.BaseActivity;
import com.talleto.newpublicapp.activity.deviceqr.DeviceConnectionWifiActivity;

import app.util.DialogHelper;

public class ApAddDeviceZeroActivity extends BaseActivity {

    public ImageView backButton, stepTwoImage, stepThreeImage;
    public Button nextButton;
    public TextView failTipsView;

    /**
     * jumpType is stored under "JUMP_TYPE" and read both in initViews and on each tap of the next
     * button; CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, which takes the
     * new intent in onNewIntent.
     */
    public static void launch(Context context, int jumpType) {
        Intent intent = new Intent(context, ApAddDeviceZeroActivity.class);
        intent.putExtra("JUMP_TYPE", jumpType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_add_device_zero);
        initViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public void initViews() {

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.connecting_device));

        backButton = findViewById(R.id.im_start);
        nextButton = findViewById(R.id.tv_submit);
        failTipsView = findViewById(R.id.tv_operation_tips);
        stepTwoImage = findViewById(R.id.im_enter_two);
        stepThreeImage = findViewById(R.id.im_enter_three);

        // Only a value of exactly 2 grays the step images at start. Another value such as 3 leaves
        // them as they are until next is tapped.
        if (getIntent().getIntExtra("JUMP_TYPE", 1) == 2) {
            stepTwoImage.setImageDrawable(getResources().getDrawable(R.mipmap.im_three_gray));
            stepThreeImage.setImageDrawable(getResources().getDrawable(R.mipmap.im_five_gray));
        }

        initListeners();
    }

    public void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing extra defaults to 1, so the access-point flow is taken.
                if (getIntent().getIntExtra("JUMP_TYPE", 1) == 1) {
                    ApAddDeviceOneActivity.launch(ApAddDeviceZeroActivity.this);
                } else {
                    stepTwoImage.setImageDrawable(getResources().getDrawable(R.mipmap.im_three_gray));
                    stepThreeImage.setImageDrawable(getResources().getDrawable(R.mipmap.im_five_gray));
                    DeviceConnectionWifiActivity.launch(ApAddDeviceZeroActivity.this);
                }
            }
        });

        failTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two prompt strings are joined with a blank line between them to form the
                // dialog message.
                DialogHelper.showDialog(ApAddDeviceZeroActivity.this, getString(R.string.device_connection_fail_prompt_context) +
                        "\n\n" + getString(R.string.device_connection_fail_prompt_context2), getString(R.string.indicator_light_not_flashing_title));
            }
        });

    }

}
