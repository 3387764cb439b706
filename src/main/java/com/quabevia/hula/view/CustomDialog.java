/*
 * An app-wide dialog with a title, a content area and up to three buttons created on demand.
 * Message text, inflated layouts and the button bar are appended to linlayCon in call order, so
 * setting the message before any button keeps the bar below it. The button bar is inflated on the
 * first setButton call. Any button click dismisses the dialog and then reports that button's
 * position in buttonIds to the listener: 0 for cancel, 1 for ok and 2 for other.
 */
package com.quabevia.hula.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.zxt.R;

/**
 * 1.app通用 提示框
 * 
 */
public class CustomDialog extends Dialog {
	/** 取消 - 0(关闭)*/
	public static final int ACTION_CANCEL = 0;
	/** 确定 - 1*/
	public static final int ACTION_OK = 1;
	/** 自定义key - 2 */
	public static final int ACTION_OTHER = 2;
	/**
	 * Array order defines the action code: a button's index here is the value passed as which.
	 */
	private static final int[] buttonIds = new int[]{R.id.btn_cancel, R.id.btn_ok, R.id.btn_other};

	private ActionListener listener;
	private TextView tvTitle;
	private LinearLayout linlayCon;
	/** 待处理msgid */
	private int id;
	private Context context;
	private View buttonGroupView = null;

	public interface ActionListener {
		/**
		 * 响应弹框事件
		 * @param dialog - 当前提示框
		 * @param which - 0 - {@link #ACTION_CANCEL} 1 - {@link #ACTION_OK} 2 - {@link #ACTION_OTHER}
		 */
		void onClick(CustomDialog dialog, int which);
	}

	public CustomDialog(Context context) {
		this(context, R.style.custom_dialog);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_base);
		this.context = context;
		tvTitle = (TextView) this.findViewById(R.id.dialog_title);
		linlayCon = (LinearLayout) this.findViewById(R.id.dialog_content);
	}
	/**
	 * 获取提示框的Msgid.
	 * 
	 * @return
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置提示框标题
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int resId) {
		tvTitle.setText(resId);
	}

	/**
	 * 设置提示框图标
	 */
	public void setIcon(int imgId) {
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(imgId, 0, 0, 0);
	}

	public void setMessage(int resId) {
		setMessage(context.getResources().getString(resId));
	}
	/**
	 * 设置提示框内容
	 */
	public void setMessage(String text) {
		// Each call inflates a new text view, so calling this twice shows two messages one after
		// the other.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_textview, null);
		linlayCon.addView(v);
		TextView tv = (TextView) v.findViewById(R.id.dialog_msg);
		int height = AppConfigure.getAppContext().getResources().getDisplayMetrics().heightPixels;
		// Text is capped at half the screen height, for example 960 px on a 1920 px screen, and
		// the scrolling movement method lets longer text scroll.
		tv.setMaxHeight((int) (height * 0.5));
		// Plain newlines would collapse to spaces in Html.fromHtml, so they become <br> first.
		tv.setText(Html.fromHtml(text.replaceAll("\n", "<br>"))); // 替换换行
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void setmidconView(int viewId) {
		View v = LayoutInflater.from(context).inflate(viewId, null);
		linlayCon.addView(v);
	}

	/**
	 * 设置取消按钮
	 * @param resId
	 */
	public void setCancelButton(int resId) {
		setCancelButton(context.getResources().getString(resId));
	}
	/**
	 * 设置取消按钮
	 * @param text
	 */
	public void setCancelButton(String text) {
		// Null or empty text leaves the cancel button as the layout defines it.
		if(!TextUtils.isEmpty(text)) setButton(R.id.btn_cancel, text);
	}

	/**
	 * 设置其他按钮,最多支持2个
	 * @param resId
	 */
	public void setOtherButtons(int... resId) {
		String[] others = new String[resId.length];
		for(int i=0; i<resId.length; i++) {
			others[i] = context.getResources().getString(resId[i]);
		}
		setOtherButtons(others);
	}
	/**
	 * 设置其他按钮,最多支持2个
	 * @param arg
	 */
	public void setOtherButtons(String... arg) {
		// The first string labels the ok button and the second labels the other button; any
		// further strings are ignored.
		if(arg == null || arg.length == 0) return;
		if(arg.length>=1) {
			setButton(R.id.btn_ok, arg[0]);
		}
		if(arg.length>=2) {
			setButton(R.id.btn_other, arg[1]);
		}
	}
	/**
	 * 设置按钮的点击事件
	 * @param btnId
	 * @param text
	 */
	private void setButton(int btnId, String text) {
		// The button bar is inflated once and reused by every later button call.
		if(buttonGroupView == null) {
			buttonGroupView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
			linlayCon.addView(buttonGroupView);
		}
		TextView button = ((TextView)buttonGroupView.findViewById(btnId));
		button.setText(text);
		button.setOnClickListener(defaultListener);
		button.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener defaultListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The dialog is dismissed before the listener runs, and it is dismissed even when no
			// listener is set.
			CustomDialog.this.dismiss();
			if(listener != null) {
				for(int i=0; i<buttonIds.length; i++) {
					if(buttonIds[i] == v.getId()) {
						listener.onClick(CustomDialog.this, i);
					}
				}
			}
		}
	};
}
