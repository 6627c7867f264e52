/*
 * A focusable image view that forwards D-pad keys, touches, focus gains and each redraw to one
 * MarkerListener set through setListener. Consecutive onKeyDown calls are counted in repeatCount,
 * which onKeyUp resets, and the count becomes a movement step that grows while a key is held.
 * Touch press and drag report the raw screen x-coordinate.
 */
package videomedia.mp3merger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A focusable marker that reports key, touch, focus and draw events to its listener.
 */
public class MarkerView extends ImageView {

    /**
     * Number of onKeyDown calls since the last onKeyUp; it sets the size of the movement step.
     */
    private int repeatCount;
    /**
     * Stays null until setListener is called; the draw, focus and key paths check for null before
     * calling it.
     */
    private MarkerListener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without focus the view receives neither D-pad key events nor onFocusChanged.
        setFocusable(true);
        repeatCount = 0;
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerRedraw();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && listener != null) {
            listener.onFocusGained(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        repeatCount++;
        // the step grows while the key is held down
        int step = (int) Math.sqrt(repeatCount / 2 + 1);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerMovedLeft(this, step);
                // Handled keys are consumed; other keys, or any key while no listener is set, go
                // to the ImageView handling.
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerMovedRight(this, step);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerSelected(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        // Resetting here makes the next press start again at step 1.
        repeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, msg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching a marker also focuses it, which reaches onFocusGained through
                // onFocusChanged.
                requestFocus();
                // getRawX is the x position on the screen, not relative to this view.
                listener.onMarkerPressed(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerReleased(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDragged(this, event.getRawX());
                break;
            default:
                break;
        }
        // Returning true for every action keeps the later move and up events of the gesture coming
        // to this view.
        return true;
    }

    public void setListener(MarkerListener markerListener) {
        this.listener = markerListener;
    }

    /**
     * Interface to handle marker related events
     */
    public interface MarkerListener {
        void onMarkerDragged(MarkerView markerView, float xValue);

        void onMarkerMovedLeft(MarkerView markerView, int step);

        void onMarkerMovedRight(MarkerView markerView, int step);

        void onFocusGained(MarkerView markerView);

        void onMarkerSelected(MarkerView markerView);

        void onKeyReleased();

        void onMarkerReleased(MarkerView markerView);

        void onMarkerPressed(MarkerView markerView, float xValue);

        void onMarkerRedraw();
    }
}
