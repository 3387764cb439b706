/*
 * Builds a discovery screen: a grid of entries parsed from the JSON array string that
 * OtherConfApp.getDiscovery returns, topped by an auto-playing image banner built from the "008"
 * array of the ad JSON. The inflated root view is cached in a field, so later onCreateView calls
 * detach and reuse it and the data is loaded only once. Grid and banner taps follow the same rule:
 * a URL of ten or more characters opens in WebViewActivity when its type is "inner", otherwise
 * through an ACTION_VIEW intent, and then a click event is logged.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.base.BaseFragment;
import com.quabevia.hula.protocol.pojo.BusinessPojo;
import com.quabevia.hula.protocol.pojo.DiscoverPojo;
import com.quabevia.hula.view.MyGridView;
import com.quabevia.hula.view.imageindicator.AutoPlayManager;
import com.quabevia.hula.view.imageindicator.ImageIndicatorView;
import com.quabevia.zxt.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFragment extends BaseFragment {

	private View rootView;
	/**
	 * Grid entries in display order; the adapter and the grid click listener both index into this
	 * list by position.
	 */
	private List<DiscoverPojo> listFinds;
	private FindAdapter mFindAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onCreateView can run again for the same fragment; a cached view still attached to its
		// old parent must be removed before it is returned and added again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_find, null);
			MyGridView gvFind = (MyGridView) rootView.findViewById(R.id.gv_find);
			gvFind.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gvFind.setOnItemClickListener(itemlis);
			// The adapter must exist before initData runs, because initData ends by calling
			// notifyDataSetChanged on it.
			mFindAdapter = new FindAdapter();
			gvFind.setAdapter(mFindAdapter);
			
			initData();
			initBanner();
		}
		return rootView;
	}

	private void initBanner() {
		ImageIndicatorView imageIndicatorView = (ImageIndicatorView) rootView.findViewById(R.id.ad_find);
		final List<BusinessPojo> listBusinessBanner = new ArrayList<BusinessPojo>();
		// The ads string is a JSON object keyed by ad slot; only slot "008" feeds this banner, and
		// each element's ad_type, url and img are stored with null fields as empty strings.
		String ads = OtherConfApp.getADS(AppConfigure.getAppContext());
		if (!TextUtils.isEmpty(ads)) {
			try {
				JSONObject json = new JSONObject(ads);
				if (!json.isNull("008")) {
					JSONArray jarray = json.getJSONArray("008");
					if (jarray != null && jarray.length() > 0) {
						int size = jarray.length();
						for (int i = 0; i < size; i++) {
							JSONObject adjson = jarray.getJSONObject(i);
							BusinessPojo bp = new BusinessPojo();
							bp.top_flag = adjson.isNull("ad_type") ? "" : adjson.getString("ad_type");
							bp.url = adjson.isNull("url") ? "" : adjson.getString("url");
							bp.icon = adjson.isNull("img") ? "" : adjson.getString("img");
							listBusinessBanner.add(bp);
						}
					}
				}
			} catch (Exception e) {
				// Entries parsed before an exception stay in the list; if there are none, the
				// banner is hidden below.
				e.printStackTrace();
			}
		}

		// An empty list (no ads string, no "008" key or nothing parsed) sets the banner to GONE so
		// it takes no space.
		if (listBusinessBanner != null && listBusinessBanner.size() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
					.showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent)
					.showImageOnLoading(R.drawable.transparent).build();
			imageIndicatorView.setupLayoutByUrl(listBusinessBanner, options);
			imageIndicatorView.show();

			// Auto-play is given a count of 5 and two 3000 ms intervals, then started with loop().
			AutoPlayManager autoBrocastManager = new AutoPlayManager(imageIndicatorView);
			autoBrocastManager.setBroadcastEnable(true);
			autoBrocastManager.setBroadCastTimes(5);
			autoBrocastManager.setBroadcastTimeIntevel(3 * 1000, 3 * 1000);
			autoBrocastManager.loop();

			imageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
				@Override
				public void OnItemClick(View v, int position) {
					// position indexes the same list passed to setupLayoutByUrl, so each page maps
					// to its own ad.
					BusinessPojo bp = listBusinessBanner.get(position);
					if (!TextUtils.isEmpty(bp.url) && bp.url.length() >= 10) {
						// top_flag holds the ad's ad_type value; "inner" keeps the page inside the
						// app's WebViewActivity.
						if ("inner".equals(bp.top_flag)) {
							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("url", bp.url);
							gotoActivity(intent);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bp.url));
							gotoActivity(intent);
						}
						UEManager.onClickEvent("ad", "self");
					}
				}
			});
		} else {
			imageIndicatorView.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// A new list is assigned on each call; the adapter reads the field rather than a captured
		// reference, so it sees the new list.
		listFinds = new ArrayList<DiscoverPojo>();
		
		try{
			String discovery = OtherConfApp.getDiscovery(getActivity());
			if(!TextUtils.isEmpty(discovery)){
				Gson gson = new Gson(); 
				JsonParser parser = new JsonParser();  //创建JSON解析器
				// Each array element is mapped onto DiscoverPojo by Gson using its field names;
				// malformed JSON keeps the elements parsed before the failure.
				JsonArray Jarray = parser.parse(discovery).getAsJsonArray();
				for(JsonElement obj : Jarray){
					DiscoverPojo f = gson.fromJson(obj, DiscoverPojo.class);
					listFinds.add(f);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Runs whether or not parsing succeeded, so the grid redraws from the current list.
		mFindAdapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener itemlis = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// index is the grid position, which matches listFinds order because getItem returns
			// listFinds.get(position).
			DiscoverPojo fi = listFinds.get(index);
			if(!TextUtils.isEmpty(fi.url) && fi.url.length() >= 10) {
				if("inner".equals(fi.type)) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", fi.url);
					intent.putExtra("title_bar", fi.title_bar);
					gotoActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fi.url));
					gotoActivity(intent);
				}
				// The event label carries the position; for example, the third cell logs "po2".
				UEManager.onClickEvent("discovery", "po"+index);
			}
		}
	};

	class FindAdapter extends BaseAdapter {
		/**
		 * Remote icons are cached on disk and in memory; ic_shop is shown for an empty or failed
		 * icon URL.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.ic_shop).showImageOnFail(R.drawable.ic_shop).build();

		@Override
		public int getCount() {
			return listFinds == null ? 0 : listFinds.size();
		}

		@Override
		public DiscoverPojo getItem(int position) {
			return listFinds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder holder;
			// View-holder pattern: a recycled cell keeps its child views in its tag, so
			// findViewById runs only once per cell.
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = RelativeLayout.inflate(getActivity(), R.layout.item_gridview_find, null);
				holder.tvName = (TextView) convertview.findViewById(R.id.tv_name);
				holder.ivIcon = (ImageView) convertview.findViewById(R.id.iv_icon);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}

			DiscoverPojo fi = getItem(position);
			// A positive iconId names a bundled drawable and takes precedence; otherwise the icon
			// URL is loaded asynchronously.
			if(fi.iconId > 0){
				holder.ivIcon.setImageResource(fi.iconId);
			} else {
				ImageLoader.getInstance().displayImage(fi.icon, holder.ivIcon,options);
			}
			holder.tvName.setText(fi.name);
			return convertview;
		}

		class ViewHolder {
			ImageView ivIcon;
			TextView tvName;
		}
	}

	/**
	 * Hands the back key to the host activity and reports it as handled.
	 */
	public boolean onBackPressedFragment() {
		getActivity().onBackPressed();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
