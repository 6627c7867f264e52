/*
 * Shows a video-frame thumbnail for a file path, built off the main thread by an AsyncTask, with a
 * placeholder shown until it arrives. setSource stores the path, and every layout pass triggers
 * loading again. updateImage tracks the current task in loadTask: it cancels that task when the
 * source changes and skips a restart when the task already has the same source. Finished results
 * go to showBitmap, which sets the error image or the bitmap and notifies the optional observer.
 * Loads started from layout post the display through the view's message queue, and detaching
 * cancels any pending task.
 */
package videomedia.mp3merger.media.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LocalImageView extends ImageView {

    /**
     * A resource id of 0 means unset: the placeholder then clears the image, and a failed load
     * leaves the current image in place.
     */
    private int defaultImageResId;
    private int errorImageResId;
    private ResponseObserver responseObserver;
    private String source;

    /**
     * The most recently started load, compared by source to avoid restarting. It is set back to
     * null when cleared for an empty source or on detach.
     */
    private ThumbnailTask loadTask;

    public LocalImageView(Context context) {
        this(context, null);
    }

    public LocalImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyPlaceholder() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    /**
     * Called from setSource and on every layout. A 0x0 view loads nothing unless both layout
     * dimensions are WRAP_CONTENT, so an unmeasured view waits for its first layout.
     */
    private void updateImage(boolean postToView) {
        boolean wrapLayout;
        int width = getWidth();
        int height = getHeight();
        boolean donotResize = width == 0 && height == 0;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        boolean newSource = true;
        if (layoutParams != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            wrapLayout = true;
        } else {
            wrapLayout = false;
        }
        if (!donotResize || wrapLayout) {
            // A null or empty source cancels any running load and shows the placeholder, so
            // setSource("", ctx) on a reused view clears the old thumbnail.
            if (source == null || TextUtils.isEmpty(source)) {
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
                applyPlaceholder();
                return;
            }
            // If the tracked task has the same source, this returns early, even when that task
            // already finished. So after setSource("a.mp4"), later layout passes do not start the
            // load again.
            if (loadTask != null && loadTask.getSource() != null) {
                if (loadTask.getSource().equals(source)) {
                    newSource = false;
                }
                if (!newSource) {
                    return;
                }
                // Cancelling with interrupt keeps AsyncTask from calling onPostExecute, so the old
                // path's thumbnail never replaces the new one.
                loadTask.cancel(true);
                applyPlaceholder();
            }

            // postToView is false when called from setSource and true when called from onLayout.
            ThumbnailTask task = new ThumbnailTask(source, postToView);
            task.execute();
            loadTask = task;

        }

    }

    public void setSource(String source, Context context) {
        this.source = source;
        updateImage(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the drawable reflects the new state.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulling loadTask lets a layout after reattaching start a fresh load instead of returning
        // early on the same source.
        if (loadTask != null) {
            loadTask.cancel(true);
            setImageBitmap(null);
            loadTask = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImage(true);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }


    public void setResponseObserver(ResponseObserver responseObserver) {
        this.responseObserver = responseObserver;
    }

    /**
     * Called on the main thread: onError when no thumbnail could be made, onSuccess after a bitmap
     * is set.
     */
    public static interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private boolean postToView = false;
        private String source;

        ThumbnailTask(String source, boolean postToView) {
            this.source = source;
            this.postToView = postToView;
        }

        protected Bitmap createThumbnail(Void... paramVarArgs) {
            // ThumbnailUtils returns null when no frame can be extracted, and showBitmap treats
            // that as an error.
            return ThumbnailUtils.createVideoThumbnail(source, MediaStore.Images.Thumbnails.MINI_KIND);
        }

        public String getSource() {
            return this.source;
        }

        protected void showBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
                if (responseObserver != null) {
                    responseObserver.onError();
                }
            } else if (postToView) {
                // Defers display to the view's message queue. The runnable clears postToView, so
                // the second showBitmap call takes the direct branch.
                post(new ShowBitmapRunnable(bitmap));
            } else {
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else if (defaultImageResId != 0) {
                    setImageResource(defaultImageResId);
                }
                if (responseObserver != null) {
                    responseObserver.onSuccess();
                }
            }
        }


        @Override
        protected Bitmap doInBackground(Void... param) {
            return createThumbnail(param);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, and AsyncTask skips it when the task was cancelled.
            showBitmap(bitmap);
        }

        class ShowBitmapRunnable implements Runnable {
            final Bitmap bitmap;

            ShowBitmapRunnable(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // A task cancelled after it finished, when the source changed, shows nothing.
                if (isCancelled()) return;
                // Without this reset, showBitmap would keep posting the same bitmap again
                // indefinitely.
                postToView = false;
                showBitmap(bitmap);
            }
        }
    }

}
