/*
 * Hosts NewCommentFragment for one image, whose id is passed as an extra. When the fragment
 * reports the comment was sent, the screen returns RESULT_OK and closes.
 */
package com.ralledor.ohmygif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvarex.ohmygif.comments.NewCommentFragment;

public class NewCommentUI extends BaseUI implements NewCommentFragment.NewCommentListener {

    /**
     * Stores the id under the same key onCreate reads, so callers should build the intent here.
     */
    public static Intent createIntent(Context context, long imageId) {
        Intent intent = new Intent(context, NewCommentUI.class);
        intent.putExtra("KikusjnLLooPjhsa", imageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when a restored fragment already holds this tag, so rotation does not open a
        // second editor.
        if (getSupportFragmentManager().findFragmentByTag("imjYbhs5Gas3sdGoT.") == null) {
            // Without the extra, the id defaults to 0.
            long imageId = getIntent().getLongExtra("KikusjnLLooPjhsa", 0);
            NewCommentFragment newCommentFragment = NewCommentFragment.newInstance(imageId);

            getSupportFragmentManager().beginTransaction().replace(
                    android.R.id.content,
                    newCommentFragment,
                    "imjYbhs5Gas3sdGoT."
            ).commit();
        }
    }

    @Override
    public void onCommentSent() {
        // RESULT_OK tells a caller that started this screen for a result that a comment was
        // posted.
        setResult(RESULT_OK);
        finish();
    }
}
