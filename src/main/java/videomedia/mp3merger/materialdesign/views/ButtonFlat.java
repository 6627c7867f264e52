package videomedia.mp3merger.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import videomedia.mp3merger.R;
import videomedia.mp3merger.materialdesign.utils.DimensionUtils;

/**
 * Button to display a Material Color flat button.
 */
public class ButtonFlat extends RippleView {

	TextView label;
	
	public ButtonFlat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Called from the RippleView constructor before setAttributes, so label does not exist yet;
	 * this sets a 36 x 88 dp minimum size and a transparent background.
	 */
	@Override
	protected void initialize(){ 	
		heightDp = 36;
		widthDp = 88;
		// Ripples start at a third of the height, using integer division: a 100 px tall button
		// starts at 33 px.
		this.rippleDivisor = 3;
		setMinimumHeight(DimensionUtils.dpToPx(heightDp, getResources()));
		setMinimumWidth(DimensionUtils.dpToPx(widthDp, getResources()));
		setBackgroundResource(R.drawable.background_transparent);
 	}

	@Override
	protected int getRippleColor(){
		return Color.parseColor("#88DDDDDD");
	}

	@Override
	public String getText() {
		return this.label.getText().toString();
	}

	@Override
	public TextView getTextView() {
		return this.label;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Create the circle on the canvas when clicking
		if(this.circleX != -1){
			// While the finger is down the radius stays at its start value. Only the extra 1 added
			// on ACTION_UP lifts it past that value, and from then on it grows by rippleSpeed per
			// frame.
			Paint buttonPaint = new Paint();
			buttonPaint.setAntiAlias(true);
			buttonPaint.setColor(getRippleColor());
			canvas.drawCircle(this.circleX, this.circleY, this.circleRadius, buttonPaint);
			
			// Grow the circle once it has passed its starting radius
			if(this.circleRadius > this.getHeight()/this.rippleDivisor)
				this.circleRadius += this.rippleSpeed;
				
			// If it's bigger than the width we restart the circle
			if(this.circleRadius >= this.getWidth()){
 				 this.circleX = -1;
				 this.circleY = -1;
				 this.circleRadius =  this.getHeight()/this.rippleDivisor;
				 // With animateOnClick set, the click is delivered only once the circle reaches
				 // the view width, not on release.
				 if(this.clickListener != null && this.animateOnClick){
					 this.clickListener.onClick(this);
				 }
			}
			
			// Keeps requesting frames until circleX is reset to -1.
			invalidate();
		}
	}

	@Override
	protected void setAttributes(AttributeSet attrs) {
		// Button text
		int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
		String text;
		if (resourceId != -1){
			text = getResources().getString(resourceId);
		} else {
			text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","text");
		}
		
		// Create the TextView
		if (text != null){
			this.label = new TextView(getContext());
			// The text is shown upper-cased, and getText returns the upper-cased form.
			this.label.setText(text.toUpperCase());
			this.label.setTextColor(this.color);
			this.label.setTypeface(null, Typeface.BOLD);
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			labelParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
			this.label.setLayoutParams(labelParams);
			this.addView(this.label);
		}
		
		// Button background
		resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
		if (resourceId != -1){
			// A drawable is shown as the background; a colour tints the label.
			if (getResources().getResourceTypeName(resourceId).equals("drawable"))
				this.setBackgroundResource(resourceId);
			else
				this.setBackgroundColor(getResources().getColor(resourceId));
		} else {
			// A literal integer colour is read only when background is not a resource. -1 means
			// absent, so a literal colour of -1 (opaque white) is not applied.
			this.backgroundRes = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
			if (this.backgroundRes != -1){
				this.setBackgroundColor(this.backgroundRes);
			}
		}
	}

	/**
	 * Tints the label text, not a drawable. A button without an android:text attribute has no
	 * label and only keeps the colour.
	 */
	@Override
	public void setBackgroundColor(int color) {
		this.color = color;
		if(this.isEnabled())
			this.enabledColor = this.color;
		if(this.label != null)
			this.label.setTextColor(this.color);
	}
	
	@Override
	public void setText(String text) {
		this.label.setText(text.toUpperCase());
	}
}
