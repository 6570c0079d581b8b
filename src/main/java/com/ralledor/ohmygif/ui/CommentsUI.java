/*
 * Shows the comments of one image in CommentsFragment. The image id arrives as an intent extra.
 */
package com.ralledor.ohmygif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalvarex.ohmygif.comments.CommentsFragment;

public class CommentsUI extends BaseUI {

    /**
     * Stores the id under the same key that onCreate reads back, so callers should build the
     * intent here.
     */
    public static Intent createIntent(Context context, long imageId) {
        Intent intent = new Intent(context, CommentsUI.class);
        intent.putExtra("IkIHtVGTRgtsbnauy2", imageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Skipped when a restored fragment already holds this tag, which keeps a second list from
        // being stacked on rotation.
        if (getSupportFragmentManager().findFragmentByTag("OkasiImsa02S2kfo9") == null) {
            // Without the extra, the image id defaults to 0.
            long imageId = getIntent().getLongExtra("IkIHtVGTRgtsbnauy2", 0);
            Fragment fragment = CommentsFragment.newInstance(imageId);
            getSupportFragmentManager().beginTransaction().replace(
                    android.R.id.content,
                    fragment,
                    "OkasiImsa02S2kfo9")
                    .commit();
        }
    }

}
