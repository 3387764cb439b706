/*
 * Lists the accounts passed in the "data" Serializable extra, showing each entry's uid and pwd
 * after decrypting them with Encrypt.decry_RC4 and the key from SystemConfApp.getPwdKey. With a
 * null or empty list the activity finishes at once, so the adapter is created only for a non-empty
 * list.
 */
package com.quabevia.hula.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.protocol.pojo.UserInfo;
import com.quabevia.hula.util.Encrypt;
import com.quabevia.zxt.R;

import java.util.ArrayList;

public class FindResultActivity extends BaseActivity {

	private ArrayList<UserInfo> users;
	private MyAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findresult);
		// This activity is the title's click handler, and onClick finishes on any click, so the
		// back icon closes the screen.
		setTitle(R.string.find_title, R.drawable.ic_back, 0, this);
		
		ListView listView = (ListView) findViewById(R.id.lv_find);
		// Unchecked cast: the extra is expected to be an ArrayList of UserInfo.
		users = (ArrayList<UserInfo>) getIntent().getSerializableExtra("data"); 
		if(users != null && users.size() > 0){
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		}else{
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = RelativeLayout.inflate(FindResultActivity.this, R.layout.item_list_find, null);
				holder.tvAct = (TextView) convertView.findViewById(R.id.tv_act);
				holder.tvPwd = (TextView) convertView.findViewById(R.id.tv_pwd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserInfo info = users.get(position);
			// The key is read again for every row; a decryption failure is caught and logged, so a
			// recycled row may keep the text of the row it last showed.
			String key = SystemConfApp.getPwdKey(AppConfigure.getAppContext());
			try {
				holder.tvAct.setText(Encrypt.decry_RC4(info.uid,key));
				holder.tvPwd.setText(Encrypt.decry_RC4(info.pwd,key));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	class ViewHolder {
		TextView tvAct;
		TextView tvPwd;
	}
}
