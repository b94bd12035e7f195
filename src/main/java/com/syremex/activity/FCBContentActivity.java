/*
 * Shows a list of entries fetched by CommonApis.getFcb, and a tap on an entry opens the screen
 * that matches its numeric type. A local version-info entry is appended once the request finishes.
 * onCreate builds the title bar, creates the list and adapter, then starts the request. The
 * callback fills fcbModels, which the inner InfoAdapter reads directly for its row count and
 * titles. On leaving, the screen signals NotifyMessageChange so the home screen can refresh its
 * message count.
 */
package com.syremex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.network.api.CommonApis;
import com.syremex.network.model.FCBModel;
import com.syremex.network.response.FCBContentResponse;
import com.syremex.notify.NotifyMessageChange;
import com.syremex.utils.http.HttpCallback;

import java.util.ArrayList;

public class FCBContentActivity extends BaseActivity {
	private ListView mlistview;
	private InfoAdapter mAdapter;
	/**
	 * Backing list shared by the adapter and the click handler, where a row's position indexes
	 * straight into it; entries are only appended, and each change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<FCBModel> fcbModels;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcbcontent);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setText("福村宝");
        title.setVisibility(View.VISIBLE);
        LinearLayout back = (LinearLayout) findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("首页");
        // Created before initListView so the adapter's getCount has a list to read from the start.
        fcbModels = new ArrayList<>();
        initListView();
        getData();
	}
	@Override
	protected void onDestroy() {
		// MainActivity registers an observer on this singleton that refetches its message count
		// when it is handed true.
		NotifyMessageChange.getInstance().notify(true);
		super.onDestroy();
	}
	private void initListView(){
		mlistview = (ListView) findViewById(R.id.listview);
		mAdapter = new InfoAdapter();
		mlistview.setAdapter(mAdapter);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Types map to screens: 1 opens video, 2 a web page and 3 an image, each given the
				// model's url. Type 4 opens the version screen without a url. Any other value,
				// such as 0, only shows a dialog.
				FCBModel model = fcbModels.get(position);
				 if(model.type == 2){
					 Intent intent = new Intent(FCBContentActivity.this, WebviewActivity.class);
					 intent.putExtra("url",model.url);
					 startActivity(intent);
				}else if(model.type == 1){
					Intent intent = new Intent(FCBContentActivity.this, VideoActivity.class);
					intent.putExtra("url",model.url);
					startActivity(intent);
				}else if(model.type == 4){
					Intent intent = new Intent(FCBContentActivity.this, VersionActivity.class);
					startActivity(intent);
				}else if(model.type == 3){
					Intent intent = new Intent(FCBContentActivity.this, ImageActivity.class);
					intent.putExtra("url",model.url);
					startActivity(intent);
				}else{
					showDialog(FCBContentActivity.this, "暂不支持此功能", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
	/**
	 * The local entry has type 4 and no url, so the click handler routes it to VersionActivity.
	 */
	private void addVersion(){
		FCBModel model = new FCBModel();
		model.type=4;
		model.title="版本信息";
		fcbModels.add(model);
		mAdapter.notifyDataSetChanged();
	}
	private void getData(){
		getFcB();
	}
	private void getFcB(){
		showLoading(true);
		// Both callbacks end in addVersion, so the version entry appears whether the request works
		// or not and sits after the fetched items. For example, three server items fill rows 0-2
		// and the version entry takes row 3. If isSuccess is false, only the version row is added.
		CommonApis.getFcb(new HttpCallback<FCBContentResponse>(){
			@Override
			public void onSuccess(FCBContentResponse baseData) {
				showLoading(false);
				if(baseData.isSuccess()){
					fcbModels.addAll(baseData.fcbModels);
					mAdapter.notifyDataSetChanged();
				}
				addVersion();
			}

			@Override
			public void onFailed(FCBContentResponse failData, Throwable error) {
				showLoading(false);
				addVersion();
			}
		});
	}
	public class InfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fcbModels.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given; otherwise it reuses the recycled
			// row and the ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(FCBContentActivity.this).inflate(R.layout.fcbcontent_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.title);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			setData(position, viewHolder);

			return convertView;
		}

		public void setData(int position, ViewHolder viewHolder) {
			if(fcbModels==null || fcbModels.size()<=0){
				return;
			}
			viewHolder.titleTv.setText("");
			FCBModel model = fcbModels.get(position);
			viewHolder.titleTv.setText(model.title);

		}

		public class ViewHolder {
			TextView titleTv;
		}
	}
}
