/*
 * Shows a full-screen ad image for a countdown and then opens ZebraActivity, either when the
 * countdown ends or when the skip label is tapped. The ad info arrives as a Parcelable extra; its
 * extraInfo serves both as a file path to size the image and as the image source, and its duration
 * overrides the five-second default. Tapping the image opens ZebraActivity with the ad info
 * attached, but only when the ad's type is positive.
 */
package com.zebra.android.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.AdvInfo;
import com.zebra.android.util.CountdownTimer;
import com.zebra.android.util.ImageLoaderHelper;

import common.ScreenUtils;

/**
 * 广告
 */
public class AdvActivity extends FullScreenBaseActivity {

    @BindView(R.id.iv)
    ImageView advView;

    @BindView(R.id.tv_skip)
    TextView SkipBtn;

    private AdvInfo advInfo;

    private CountdownTimer countdown;

    private final int durationSeconds = 5;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_adv);
        StatusBarHelper.setTransparent(this);

        // Without this extra the image and skip label keep their layout visibility and only the
        // countdown runs.
        advInfo = getIntent().getParcelableExtra("constant_data");
        ButterKnife.bind(this);

        int duration = durationSeconds;
        if (advInfo != null) {
            try {
                int[] size = getImageSize(advInfo.getExtraInfo());
                // A zero width is skipped so the division below cannot fail; for a 720x1280 image
                // on a 1080 px wide screen the height becomes 1080*1280/720 = 1920.
                if (size[0] != 0) {
                    ViewGroup.LayoutParams params = advView.getLayoutParams();
                    params.height = ScreenUtils.getScreenWidth(this) * size[1] / size[0];
                    advView.setLayoutParams(params);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            ImageLoaderHelper.displayDiskCachedImage(context, advView, advInfo.getExtraInfo());
            if (advInfo.getDuration() > 0) {
                duration = advInfo.getDuration();
            }
            advView.setVisibility(View.VISIBLE);
            SkipBtn.setVisibility(View.VISIBLE);
        } 
        startCountdown(duration);
    }

    /**
     * Decodes only the header bounds, so no pixel memory is allocated; width and height come back
     * in that order.
     */
    public static int[] getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @OnClick({R.id.iv, R.id.tv_skip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv:
                // The countdown is cancelled before leaving so its onFinish cannot start
                // ZebraActivity a second time.
                if (advInfo.getType() > 0) {
                    countdown.cancel();
                    Intent intent = new Intent(this, ZebraActivity.class);
                    intent.putExtra("cloudconstant_data", advInfo);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tv_skip:
                countdown.cancel();
                jumpToMain();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the timer from calling jumpToMain after the screen is destroyed.
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
        System.gc();
    }

    private void startCountdown(int duration) {
        countdown = new CountdownTimer(new Handler()) {
            @Override
            public void onTick(int seconds) {
                // Each tick rewrites the skip label with the remaining seconds through the
                // adv_leave_time format.
                SkipBtn.setText(getString(R.string.adv_leave_time, seconds));
            }

            @Override
            public void onFinish() {
                jumpToMain();
            }
        };
        countdown.setDuration(duration);
        countdown.start();
    }

    private void jumpToMain() {
        Intent intent = new Intent(this, ZebraActivity.class);
        startActivity(intent);
        finish();
    }

}
