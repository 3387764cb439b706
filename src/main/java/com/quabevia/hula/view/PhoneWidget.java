/*
 * Shows a single floating caller card above other apps through the WindowManager. The card is kept
 * in static fields, so at most one card exists at a time. createPhoneView removes any earlier
 * card, inflates the layout, fills in the name, number and area, and adds the card at the top of
 * the screen. The close icon and onDestroy remove the card and clear both fields. Exceptions in
 * either step are caught and only printed.
 */
package com.quabevia.hula.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.hula.app.LocatHelper;
import com.quabevia.zxt.R;

public class PhoneWidget
{
        private static WindowManager wm;
        private static View view;

        public static void createPhoneView(final String name, final String phone)
        {
                // A non-null wm means a card may still be showing, so it is removed before a new
                // one is built.
                if(null != wm)
                    onDestroy();
                try
                {
                    view = RelativeLayout.inflate(AppConfigure.getAppContext(), R.layout.widget_callphone, null);
                    TextView tvName = (TextView)view.findViewById(R.id.tv_callname);                  
                    TextView tvphone = (TextView)view.findViewById(R.id.tv_callphone);
                  
                    
                    // With no name, the number takes the name line and the separate number line is
                    // hidden.
                    if(TextUtils.isEmpty(name)){
                    	tvName.setText(phone);
                    	tvphone.setVisibility(View.GONE);
                    }else{
                    	tvName.setText(name);
                        tvphone.setText(phone);
                        tvphone.setVisibility(View.VISIBLE);
                    }
                    
                    TextView tvarea = (TextView)view.findViewById(R.id.tv_area);
                    // The area text is looked up from the phone number.
                    tvarea.setText(LocatHelper.getInstance().getArea(phone));
                    
                    view.findViewById(R.id.ic_cha).setOnClickListener(new View.OnClickListener()
                    {
						@Override
						public void onClick(View arg0)
						{
							   onDestroy();
						}
                    });

                    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                    wm = (WindowManager)AppConfigure.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                    // TYPE_PHONE draws the card above other apps, which requires the system
                    // overlay permission.
                    wmlp.type = WindowManager.LayoutParams.TYPE_PHONE;
                    wmlp.format = PixelFormat.RGBA_8888;
                    // Not focusable, so key input and the back button stay with the window
                    // underneath.
                    wmlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    wmlp.gravity = Gravity.TOP;
                    // The height is a fifth of the screen, so a 1920 px screen
                    // gives 384.
                    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wmlp.height = (AndroidUtil.getDisplayMetricsHeight(AppConfigure.getAppContext())/5);
                    wm.addView(view, wmlp);
                
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
        }

        public static void onDestroy()
        {
                try
                {
                    // Calling this when no card is showing throws inside the try, and the
                    // exception is only printed.
                    wm.removeView(view);
                    wm = null;
                    view = null;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
        }

}
