package com.pelvolin.clock.wallpaper.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelvolin.clock.wallpaper.R;

/**
 * "More apps" screen: shows the maker's page (link_to_channel) as a link that opens when tapped.
 */
public class PromoWall extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain imgBackPromo; if it does not, findViewById returns null and the
        // next line throws.
        setContentView(R.layout.activity_promo_wall);

        // Back Button
        findViewById(R.id.imgBackPromo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only closes this screen and starts nothing, so the screen that opened it
                // shows again.
                finish();
            }
        });
    }
}
