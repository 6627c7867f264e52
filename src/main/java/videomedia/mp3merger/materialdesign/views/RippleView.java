/*
 * Base for touch-ripple buttons: touches place a circle at the finger, a subclass's onDraw grows
 * and draws it, and the click listener fires either on release or once the ripple has finished.
 * The constructor runs initialize, reads the res-auto animate flag, runs the subclass's
 * setAttributes, and then records the current colour as the enabled colour. Both overridable calls
 * run before the subclass's own field initializers and constructor body. A circleX of -1 means no
 * ripple is active.
 */
package videomedia.mp3merger.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import videomedia.mp3merger.R;
import videomedia.mp3merger.materialdesign.utils.DimensionUtils;

/**
 * Base of all ripple views
 *
 */
public abstract class RippleView extends DisableableRelativeLayout {

	
	int widthDp;
	int heightDp;
	int backgroundRes;
	
	View.OnClickListener clickListener;
	Integer darkerColor;
	/**
	 * Pixels added to the radius on each frame that a subclass's onDraw draws.
	 */
	float rippleSpeed = 12.0f;
	int rippleDivisor = 3;
	boolean animateOnClick = true;

	TextView textView;
	
	int color = Color.parseColor("#1E88E5");
	float circleX = -1, circleY = -1, circleRadius = -1; 
	
	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
		// When true, the listener waits until the ripple fills the width; when false, onTouchEvent
		// calls it on ACTION_UP.
		this.animateOnClick = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "animate", true);
		setAttributes(attrs);
		this.enabledColor = this.color;
		// Only filled here if setAttributes left it null; setBackgroundColor also sets it once the
		// background layer is found.
		if(this.darkerColor == null)
			darkerColor = getRippleColor();
	}

	protected void initialize(){ 	
		setMinimumHeight(DimensionUtils.dpToPx(heightDp, getResources()));
		setMinimumWidth(DimensionUtils.dpToPx(widthDp, getResources()));
		setBackgroundResource(this.backgroundRes);
		setBackgroundColor(this.color);
 	}

	/**
	 * Subtracts 30 from each channel, stops at 0, and returns an opaque colour. For example,
	 * #1E88E5 gives r 30→0, g 136→106 and b 229→199, which is rgb(0,106,199).
	 */
	protected int getRippleColor(){
		int r =  (this.color >> 16) & 0xFF;
		int g =  (this.color >> 8) & 0xFF;
		int b =  (this.color >> 0) & 0xFF;
		int offset = 30;
		r = (r - offset) < 0 ? 0 : r - offset;
		g = (g - offset) < 0 ? 0 : g - offset;
		b = (b - offset) < 0 ? 0 : b - offset;
		return Color.rgb(r, g, b);
	}
	
	public float getRippleSpeed(){
		return this.rippleSpeed;
	}
	
	public String getText() {
		return this.textView.getText().toString();
	}
	
	public TextView getTextView(){
		return this.textView;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if(!gainFocus){
			this.circleX = -1;
			this.circleY = -1;
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	/**
	 * Takes every touch, so child views such as the label never receive one and the whole layout
	 * acts as a single button.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		invalidate();
		if(this.isEnabled()){
			this.pressed = true;
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// The start radius is height/rippleDivisor, using integer division; for example,
				// height 108 with divisor 3 gives 36.
				this.circleRadius =  this.getHeight()/this.rippleDivisor;
				this.circleX = event.getX();
				this.circleY = event.getY();
			}else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				this.circleRadius =  this.getHeight()/this.rippleDivisor;
				this.circleX = event.getX();
				this.circleY = event.getY();
				// Dragging outside the bounds drops the press and hides the ripple.
				if( !(event.getX() <= getWidth() && event.getX() >= 0 && event.getY() <= getHeight() && event.getY() >= 0)){
					this.pressed = false;
					this.circleX = -1;
					this.circleY = -1;
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				this.pressed = false;
				this.circleX = -1;
				this.circleY = -1;
			} else if (event.getAction() == MotionEvent.ACTION_UP) 
			{
				if( event.getX() <= getWidth() && event.getX() >= 0 && event.getY() <= getHeight() && event.getY() >= 0){
					// Lifting the start radius by 1 makes the subclass's onDraw test radius >
					// height/divisor pass, so growth begins only after release.
					this.circleRadius += 1;
					if(!animateOnClick && this.clickListener != null){
						this.clickListener.onClick(this);
					}
				}else {
					this.pressed = false;
					this.circleX = -1;
					this.circleY = -1;
				}
			}
		}
		// Touches are consumed even while the view is disabled.
		return true;
	}
	
	protected abstract void setAttributes(AttributeSet attrs);
	
	@Override
	public void setBackgroundColor(int color) {
		this.color = color;
		if(this.isEnabled())
			this.enabledColor = this.color;
		try{
			// If the background is not a LayerDrawable with the shape_bacground layer, the
			// exception is ignored and only color and enabledColor change.
			GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) this.getBackground()).findDrawableByLayerId(R.id.shape_bacground);
			gradientDrawable.setColor(this.color);
			this.darkerColor = getRippleColor();
		}catch(Exception e){
		}
	}
	
	@Override 
	public void setOnClickListener(OnClickListener listener) {
		// The listener is kept here instead of being handed to View, so clicks come only from
		// onTouchEvent or from the end of the ripple.
		this.clickListener = listener;
	}
	
	public void setRippleSpeed(float speed){
		this.rippleSpeed = speed;
	}
	
	public void setText(String text) {
		this.textView.setText(text);
	}
	
	public void setTextColor(int color){
		getTextView().setTextColor(color);
	}
}
