/*
 * Thread-local bitmap slot whose initial value on each thread is null.
 */
package com.home.kite.launcher;

import android.graphics.Bitmap;

class BitmapCache extends WeakReferenceThreadLocal<Bitmap> {
        @Override
        protected Bitmap initialValue() {
            return null;
        }
}
