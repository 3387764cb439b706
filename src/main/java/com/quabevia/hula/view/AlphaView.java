/*
 * Draws a vertical index strip of a special first character, A to Z and '#', and reports which
 * entry a finger is over. onMeasure splits the measured height evenly among the entries and sets
 * the text size to 70% of a slot. onDraw places each character on its slot's bottom edge, and
 * onTouchEvent maps touch Y to a slot. The listener's onTextChanged fires only when that slot
 * changes, and onActionChanged(false) fires on release.
 */
package com.quabevia.hula.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.hula.util.Constant;
import com.quabevia.zxt.R;

/**
 * @description  侧边字母条
 */
public class AlphaView extends TextView {
	private boolean isPressed=false;
	/**
	 * There are 28 entries, and the same index serves drawing and touch mapping.
	 */
	private char[] text = {Constant.CH_XIN,'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','#'};
	private Paint paint;
	private float height;
	private float selectionHeight;
	int currentSelected=-1;
	private OnRulerChangedListener listener;
	public int curindex =0;
	private float width;

	public AlphaView(Context context) {
		this(context, null);
	}

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
		paint=getPaint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.text6_color));
		// The width is fixed at 25dp whatever width spec the parent gives.
		width =  AndroidUtil.dip2px(context, 25f);
	}
	public interface OnRulerChangedListener{
		  void onSearchPressed();
		  void onTextChanged(char key);
		  void onActionChanged(boolean onTouchType);
	}
	private int selected=-1;
	
	public void setOnRulerChangedListener(OnRulerChangedListener listener){
		this.listener=listener;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int startY = 0;
		for(int i=0;i<text.length;i++){
			// The baseline sits at the bottom of slot i; with 20 px slots, entry i is drawn at 20
			// * (i + 1).
			startY+=selectionHeight;
			String alpha = ""+text[i];
			canvas.drawText(alpha, width / 2, startY, paint);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		height = View.MeasureSpec.getSize(heightMeasureSpec);
		selectionHeight = height / text.length;
		paint.setTextSize((int) (selectionHeight * 0.7));
		setMeasuredDimension((int) width, (int) height);
	}
	
	public void updateText(){
		isPressed=false;
		invalidate();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
	  if(event.getAction()==MotionEvent.ACTION_DOWN){
		  isPressed=true;
	  }else if(event.getAction()==MotionEvent.ACTION_UP){
		  isPressed=false;
		  // Resetting selected makes the next touch report its entry even if it is the same letter
		  // as before.
		  selected=-1;
		  if(listener!=null){
			  listener.onActionChanged(isPressed);
		  }
	  }else if(event.getAction()==MotionEvent.ACTION_MOVE){
		  isPressed=true;
	  }
	  
	  if (event.getY()>0 && event.getY()<height) {
	   // For example, y = 95 with 20 px slots gives index 4, which is 'D'; Math.min keeps the
	   // index at 27 or below.
	   currentSelected = (int) (event.getY() / selectionHeight);
	   currentSelected = Math.min(currentSelected, text.length - 1);  //index out of range
	  }else{
		  // Outside the strip's height, currentSelected keeps its last value, so no new letter is
		  // reported.
		  isPressed=false;
	  }
	  if(listener!=null&&currentSelected!=selected){
	   selected=currentSelected;
	   listener.onTextChanged(text[selected]);
	  }
	  if(event.getX()<0){
		  isPressed=false;
	  }
	  
	  invalidate();
	  return super.onTouchEvent(event);
	 }
}
