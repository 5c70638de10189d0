/*
 * Prepares collect state before the activity's own creation. onCreate restores a saved GPU size,
 * then runs onPreOnCreate, then calls the superclass.
 */
package com.evernote.android.collect;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.collect.image.CollectImageContainer;

/**
 * Base activity that sets up a {@link CollectManager} and its image container
 * before {@code super.onCreate} runs.
 */
public abstract class CollectBaseActivity extends AppCompatActivity {

    /**
     * Keeps onPreOnCreate to one run per activity, even when it is called before onCreate as well
     * as from it.
     */
    public boolean mOnPreOnCreateCalled;

    public CollectManager mCollectManager;

    public CollectImageContainer mImageContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        GpuSizeView.restoreGpuSize(this);
        onPreOnCreate();
        super.onCreate(savedInstanceState);
    }

    public final void onPreOnCreate() {
        if (mOnPreOnCreateCalled) {
            return;
        }

        mCollectManager = CollectManager.create(this);
        mImageContainer = mCollectManager.getImageContainer();

        // This flag is set only after both fields are filled. If CollectManager.create throws, the
        // flag stays false and the next call tries again.
        mOnPreOnCreateCalled = true;
    }
}
