/*
 * Shows one image full-screen. Jump stores the image reference under the "DATA" extra, and
 * onCreate stretches the window and has Glide load that string into the single ImageView.
 */
package net.melvelin.zkb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.melvelin.zkb.R;

public class ImageCheckActivity extends Activity {

    public static void Jump(Context context, String pic) {
        Intent intent = new Intent(context, ImageCheckActivity.class);
        intent.putExtra("DATA", pic);
        context.startActivity(intent);
    }

    private ImageView mImgCheck;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.activity_image_check);
        mImgCheck = (ImageView) findViewById(R.id.mImgCheck);
        // The extra is read with no default, so the screen relies on Jump having set "DATA"; Glide
        // loads it asynchronously into the view bound just above.
        Glide.with(this).load(getIntent().getExtras().getString("DATA")).into(mImgCheck);
    }

    @Override
    public void finish() {
        super.finish();
        // This call comes after super.finish(). The 0 gives the screen underneath no enter
        // animation, while this one slides out toward the bottom.
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }
}
