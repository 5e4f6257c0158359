/*
 * Shows a single remote image filling the window. Jump puts the URL in the "DATA" extra and starts
 * the activity. onCreate sizes the window to match the parent, loads that URL into the image view
 * with Glide, and makes the dismiss button call finish, which adds a slide-out exit animation.
 */
package net.melvelin.zkb.activity.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.melvelin.zkb.R;

public class ImageCheckActivity extends Activity {

    public static void Jump(Context context, String url){
        Intent intent = new Intent(context, ImageCheckActivity.class);
        intent.putExtra("DATA", url);
        context.startActivity(intent);
    }

    private ImageView mImgCheck;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        setContentView(R.layout.activity_image_check);

        this.mImgCheck = (ImageView)findViewById(R.id.mImgCheck);

        // Reads the extra written by Jump; an intent with no extras makes getExtras() return null
        // here.
        Glide.with(this).load(getIntent().getExtras().getString("DATA")).into(mImgCheck);

        findViewById(R.id.mBtnDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.slide_bottom_out);
    }
}
