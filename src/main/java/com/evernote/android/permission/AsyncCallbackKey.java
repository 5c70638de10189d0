/*
 * Pairs a Permission with an activity hash code for use as a key, taken from a synchronized pool
 * of up to 10 instances. obtain reuses a pooled instance and overwrites both fields, or allocates
 * a new one when the pool is empty. After release, the caller must stop using the instance as a
 * key, because a later obtain can change its fields.
 */
package com.evernote.android.permission;

import android.app.Activity;

import androidx.core.util.Pools;

public final class AsyncCallbackKey {
    public static final Pools.SynchronizedPool<AsyncCallbackKey> POOL = new Pools.SynchronizedPool<>(10);
    public int mActivityHash;
    public Permission mPermission;

    public AsyncCallbackKey(Permission permission, int activityHash) {
        update(permission, activityHash);
    }

    public static AsyncCallbackKey obtain(Permission permission, Activity activity) {
        return obtain(permission, activity.hashCode());
    }

    public static AsyncCallbackKey obtain(Permission permission, int activityHash) {
        AsyncCallbackKey acquire = POOL.acquire();
        if (acquire == null) {
            return new AsyncCallbackKey(permission, activityHash);
        }
        acquire.update(permission, activityHash);
        return acquire;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && AsyncCallbackKey.class == obj.getClass()) {
            AsyncCallbackKey asyncCallbackKey = (AsyncCallbackKey) obj;
            // Compares permissions by reference, which is exact for enum constants.
            return this.mActivityHash == asyncCallbackKey.mActivityHash && this.mPermission == asyncCallbackKey.mPermission;
        }
        return false;
    }

    public int getActivityHash() {
        return this.mActivityHash;
    }

    public Permission getPermission() {
        return this.mPermission;
    }

    @Override
    public int hashCode() {
        // Needs a non-null permission. For example, permission hash 100 and activity hash 7 give
        // 3107.
        return (this.mPermission.hashCode() * 31) + this.mActivityHash;
    }

    /**
     * The androidx pool drops the instance when it is full and throws if the same instance is
     * already pooled.
     */
    public void release() {
        POOL.release(this);
    }

    public void update(Permission permission, int activityHash) {
        this.mPermission = permission;
        this.mActivityHash = activityHash;
    }
}
