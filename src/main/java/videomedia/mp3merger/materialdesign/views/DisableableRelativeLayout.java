/*
 * A RelativeLayout that swaps its background colour between a stored enabled colour and a fixed
 * light grey whenever its enabled state changes. While a view animation runs, the start and end
 * callbacks set and clear the animating flag, and onDraw reads it to invalidate again, so the
 * layout redraws every frame until the animation ends.
 */
package videomedia.mp3merger.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of all the Ripple enables Relative Layout
 *
 */
public class DisableableRelativeLayout extends RelativeLayout {
	final int disabledColor = Color.parseColor("#E2E2E2");

	public boolean pressed = false;
	boolean animating = false;
	/**
	 * Stays 0 until a subclass fills it; RippleView sets it in its constructor and in
	 * setBackgroundColor.
	 */
	int enabledColor;
	
	public DisableableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		this.animating = false;
	}
	
	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		this.animating = true;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(this.animating)
			this.invalidate();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled){
			setBackgroundColor(this.enabledColor);
		}
		else{
			setBackgroundColor(this.disabledColor);
		}
		this.invalidate();
	}
}
