/*
 * Shows a rotating set of ad images for one page key, read from a JSON config string, and cycles
 * them with random transitions. initad must run before anything flips. It subscribes to ADManager
 * and builds one ImageView child per JSON entry through ADManager.getAdView. When there are two or
 * more children and a parent view, it adds indicator dots and starts the timer. The timer Runnable
 * reposts itself on the handler every loopTime ms, and startFlipping/stopFlipping act only once
 * dotParent is set. Touches split into taps, which open the ad URL, and drags, which slide by
 * hand.
 */
package com.quabevia.hula.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.activity.WebViewActivity;
import com.quabevia.hula.app.ADManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.data.AdsEvent;
import com.quabevia.zxt.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1. 广告渲染 {@link ADManager#getAdView}
 * 2. 循环广告项 {@link #anims}
 * 3. 监听 {@link AdsEvent}
 * 
 */
public class AdsViewFliper extends ViewFlipper implements Subscriber<AdsEvent>{
	/**
	 * Delay in milliseconds between automatic slides; being static, it is shared by every
	 * instance.
	 */
	private static int loopTime = 3000;
	private String page;
	private Activity context;
	private View adParent;
	private LinearLayout dotParent;
	/**
	 * Each run picks a random animation row, advances one ad, updates the dots and reposts itself,
	 * so the loop lasts until removeCallbacks(timer) is called.
	 */
	private Runnable timer = new Runnable() {
		public void run() {
			// Math.random() is in [0,1), so the product truncates to a row from 0 to 3; for
			// example 0.8 * 4 = 3.2 gives row 3.
			setAnim((int) (Math.random()*anims.length));
			showNext();
			setCurDot();
			handler.postDelayed(timer, loopTime);
		}
	};
	/**
	 * Each row is an {in, out} animation pair, and the row index is what setAnim and showSlide
	 * take.
	 */
	private int[][] anims = new int[][]{
			{R.anim.fling_in_left2right,R.anim.fling_out_left2right},
			{R.anim.fling_in_right2left,R.anim.fling_out_right2left},
			{R.anim.translucent_in_up2down,R.anim.translucent_out_up2down},
			{R.anim.translucent_in_down2up,R.anim.translucent_out_down2up}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	public AdsViewFliper(Context context) {
		super(context);
	}
	public AdsViewFliper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// startFlipping is overridden below, so this restarts the timer only when dots exist.
		startFlipping();
	}
	@Override 
	protected void onDetachedFromWindow() {
		// The catch still stops the timer if the superclass throws IllegalArgumentException, so
		// posts do not continue after detach.
		try {
			super.onDetachedFromWindow();
			stopFlipping();
		} catch (IllegalArgumentException e) {
			stopFlipping();
		}
	}
	@Override 
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Hiding the view pauses rotation, and showing it again restarts the full loopTime
		// countdown.
		if(visibility==View.VISIBLE){
			startFlipping();
		}else{
			stopFlipping();
		}
	}
	/**
	 * 初始化广告项 并开始自动轮播
	 * @param page
	 * @param context
	 */
	public void initad(String page, Activity context){
		// A null adParent means no dots are built and dotParent stays null, so automatic rotation
		// never starts.
		initad(page, context, null);
	}
	/**
	 * 初始化广告项 并开始自动轮播
	 * @param page 广告页面 ：启动页/首页/搜索页
	 * @param context 上下文 获取广告渲染器({@link ADManager#getAdView})
	 * @param adParent 该参数为空 不显示轮播出的下边栏显示
	 */
	public void initad(String page, Activity context, View adParent){
		this.page = page;
		this.context = context;
		this.adParent = adParent;
		// The subscription lets onEvent call initad again when an AdsEvent arrives.
		ADManager.getInstance().subscriber(this);
		
		// Clearing children first keeps a repeated initad from stacking the same ads twice.
		removeAllViews();
		String ads = OtherConfApp.getADS(AppConfigure.getAppContext());
		// An empty config skips the whole try, leaving the flipper with no children.
		if(!TextUtils.isEmpty(ads))
		try {
			JSONObject json = new JSONObject(ads);
			// A missing or null entry for this page key yields no ads.
			if(!json.isNull(page)){
				JSONArray array = json.getJSONArray(page);
				if(array!=null && array.length()>0){
					int size = array.length();
					for(int i=0; i<size;i++){
						JSONObject adjson = array.getJSONObject(i);
						View adview = ADManager.getInstance().getAdView(context, handler, page, adjson );
						// Only ImageView results are added; a null or any other view type is
						// dropped.
						if(adview!=null && adview instanceof ImageView){
							addView(adview);
							adview.setOnTouchListener(touchlis);
						}
					}
					// Dots and the timer are set up only for two or more ads and a non-null
					// adParent.
					if(getChildCount() > 1 && adParent!=null){
						addDot(adParent);
					}
				}
			}
		} catch (Exception e) {
			//此处不获取广告也要走程序 主逻辑上去
			e.printStackTrace();
		}
	}
	private void addDot(View adParent){
		// Assigning dotParent here is what enables startFlipping and stopFlipping.
		dotParent= (LinearLayout) adParent.findViewById(R.id.ll_dotview);
		int size = getChildCount();
		for(int i=0;i<size;i++){
			ImageView iv =new ImageView(getContext());
			iv.setSelected(i==0);
			iv.setImageResource(R.drawable.sl_cb_dot);
			iv.setPadding(6, 0, 6, 6);
			dotParent.addView(iv);
			// Each child is tagged with its index, which setCurDot compares against the dot
			// positions.
			getChildAt(i).setTag(i);
		}
		if(handler!=null)
		handler.postDelayed(timer, loopTime);
	}
	@Override
	public void startFlipping() {
		if(handler!=null && dotParent!=null){
			// Removing before posting keeps repeated start calls from queuing several timers at
			// once.
			handler.removeCallbacks(timer);
			handler.postDelayed(timer, loopTime);
		}
	}
	@Override
	public void stopFlipping() {
		if(handler!=null && dotParent!=null){
			handler.removeCallbacks(timer);
		}
	}
	private void setCurDot(){
		if(dotParent==null){
			return;
		}
		int size = dotParent.getChildCount();
		for(int i=0;i<size;i++){
			// Dot i is selected when the current child's tag equals the boxed Integer i.
			dotParent.getChildAt(i).setSelected(getCurrentView().getTag().equals(i));
		}
	}
	private void setAnim(int index){
		setInAnimation(getContext(), anims[index][0]);
		setOutAnimation(getContext(), anims[index][1]);
	}
	
	/**
	 * Shared by every ad image, it returns true for all events, so the image consumes the whole
	 * gesture.
	 */
	OnTouchListener touchlis=new OnTouchListener() {
        float startX,startY;
        boolean isMove;

        public void onClick(View v){
			// A missing tag becomes the four-character string "null", which fails the length check
			// below, so nothing opens.
			String uri=String.valueOf(v.getTag(R.string.tag_adurl));
			if(!TextUtils.isEmpty(uri) && uri.length()>=10)
			{   
				// Type "inner" opens the URL in WebViewActivity under the "url" extra; any other
				// type goes to ACTION_VIEW.
				if(String.valueOf(v.getTag(R.string.tag_adtype)).equals("inner"))
				{   Intent intent = new Intent(v.getContext(),WebViewActivity.class);
		            intent.putExtra("url", uri);
					v.getContext().startActivity(intent);
				}
				else{
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		            v.getContext().startActivity(intent);
		            }
				UEManager.onClickEvent("ad", "self");
            }
        }
        @Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX=event.getX();
					startY=event.getY();
					isMove = false;
					break;
				case MotionEvent.ACTION_UP:
					// A tap counts only when no slide happened since ACTION_DOWN.
					if(!isMove)	{
						onClick(v);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// A swipe needs a 150 px drag, and horizontal drags are checked before
					// vertical ones. The argument is the row of anims to use. A drag that has
					// slid once slides no more.
					if(isMove){
						break;
					}
					// For example, a start X of 100 and a current X of 260 give +160, which is
					// over 150, so row 0 runs with showPrevious.
					if(event.getX()-startX>150){
						showSlide(0,false);
					}else if(event.getX()-startX<-150){
						showSlide(1,true);
					}else if(event.getY()-startY>150){
						showSlide(2,false);
					}else if(event.getY()-startY<-150){
						showSlide(3,true);
					}
					break;
			}
			return true;
		}
        //普通动画
        private void showSlide(int animId, boolean isNext) {
        	// With a single ad nothing slides and isMove stays false, so the release still counts
        	// as a tap.
        	if (getChildCount() > 1) {
				isMove = true;
				// Stopping and then starting restarts the loopTime countdown after a manual slide.
				stopFlipping();
				setAnim(animId);
				if (isNext)
					showNext();
				else showPrevious();
				setCurDot();
				startFlipping();
			}
        }
    };	
	public void onDestroy(){
		if(handler!=null){
			handler.removeCallbacks(timer);
			// With handler null, startFlipping, stopFlipping and addDot do nothing from here on.
			handler=null;
		}
		ADManager.getInstance().unsubscriber(this);
	}
	@Override
	public void onEvent(AdsEvent data) {
		// Retries only when no ad was loaded, reusing the page, activity and adParent saved by the
		// last initad.
		if(getChildCount() == 0){
			initad(page, context, adParent);
		}
	}

}
