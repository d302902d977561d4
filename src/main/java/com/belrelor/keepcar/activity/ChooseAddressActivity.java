/*
 * Lets the user pick an address on a Baidu map and passes it on to DetailedAddressActivity. The
 * first device fix recentres the map, as does the next fix after the my-location button. Every map
 * move that ends with stopSearch true runs addMarker with a reverse geocode. That geocode refills
 * the list with a current-location row followed by nearby places. Each marked point is also posted
 * to the server by judgeLocation, whose reply shows or hides hintChooseLocation, and the next
 * button refuses to continue while that hint shows. Tapping a list row moves the map without a new
 * reverse geocode, while a submitted search forward-geocodes the text and leaves the rest to the
 * map-move callback.
 */
package com.belrelor.keepcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.belrelor.keepcar.R;
import com.belrelor.keepcar.adapter.LocationListAdapter;
import com.belrelor.keepcar.commons.AppProfile;
import com.belrelor.keepcar.commons.Commons;
import com.belrelor.keepcar.persistence.AppSettings;
import com.belrelor.keepcar.webapi.WebApi;
import com.belrelor.keepcar.webapi.responses.HttpResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 地址选择
 */
public class ChooseAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener, 
View.OnClickListener, BDLocationListener, BaiduMap.OnMapStatusChangeListener,SearchView.OnQueryTextListener,OnGetGeoCoderResultListener {
	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView title, back, right;
	private Button myLocation;
	/**
	 * True until a fix has recentred the map; onReceiveLocation clears it, and the my-location
	 * button sets it again so the next fix recentres and re-geocodes.
	 */
	private boolean isFirstLoc = true;
	private LocationClient locationClient;
	private ImageView image;
	private LocationListAdapter locationListAdapter;
	/**
	 * Rows built by onGetReverseGeoCodeResult, each holding name, address, latitude and longitude
	 * as strings; row 0 is the current-location row, and onItemClick parses the coordinates back
	 * into doubles.
	 */
	private ArrayList<HashMap<String, String>> listData;
	private SearchView searchLocation;
	private GeoCoder geoCoderSearch;
	private ListView locationListView;
	private TextView hintChooseLocation;
	/**
	 * Chosen place name and address, set by the reverse geocode and by list taps; both must be
	 * non-empty for the next button to proceed.
	 */
	private String intent_name;
	private String intent_address;
	private String url;
	private String pageMark;
	/**
	 * When false, the next onMapStatusChangeFinish skips the reverse geocode; that callback then
	 * always sets it back to true.
	 */
	private boolean stopSearch=true;
	/**
	 * Point last passed to addMarker; judgeLocation replies are matched against it, and the next
	 * button saves it to AppSettings.
	 */
	private LatLng ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initView();
		initBaiduMap();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LocationListAdapter.ViewHolder holder = (LocationListAdapter.ViewHolder) view.getTag();// 得到ViewHolder的中的图片控件
		holder.choose.setBackgroundResource(R.drawable.ic_choosed);
		// Row 0 is named by the current location label, so its own address is the place's name.
		intent_name = listData.get(position).get(position == 0 ? "address" : "name");
		intent_address = listData.get(position).get("address");
		// The adapter reads this static index to draw the check mark, so the redraw below moves
		// the mark to the tapped row.
		LocationListAdapter.position = position;
		locationListAdapter.notifyDataSetChanged();
		String latitude = listData.get(position).get("latitude");
		String longitude = listData.get(position).get("longitude");
		LatLng ll = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
		// Passing false checks the point with the server but skips the reverse geocode, so the
		// list and the tapped row stay as they are.
		addMarker(ll, false);
		// Without this, the camera move started below would end in a reverse geocode that rebuilds
		// the list and resets the selection to row 0.
		stopSearch = false; // 是否执行地图监听中的搜索请求,去掉不必要的请求
		MapStatus status = new MapStatus.Builder().target(ll).zoom(18).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(status);
		baiduMap.animateMapStatus(u);
	}

	/**
	 * 接收定位的信息，在地图显示定位小蓝圈
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// mapView is set to null in onDestroy, so fixes arriving after teardown stop here.
		if (location == null || mapView == null) {
			return;
		}
		MyLocationData locData = new MyLocationData.Builder()
		.accuracy(location.getRadius())
		// 方向，顺时针0-360
		.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		baiduMap.setMyLocationData(locData);
		// Only the first fix after startup, or after the my-location button, moves the camera and
		// re-geocodes; later fixes just update the location dot.
		if (isFirstLoc) {
			isFirstLoc = false;
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatus status = new MapStatus.Builder().target(ll).zoom(18)
					.build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(status);
			baiduMap.animateMapStatus(u);
			addMarker(ll, true);

		}
	}
	
	/**
	 * Asks the server whether service is available at the point. addMarker builds lat and lon with
	 * String.valueOf, so onSuccess can compare them exactly with the current ll field. On failure
	 * only a toast appears and the hint keeps its previous visibility, so the next button keeps
	 * its previous verdict.
	 */
	private void judgeLocation(String lat,String lon){
		url = String.format("%s%s", WebApi.getWebApiPortalUrl(), WebApi.AVAILABLELOCATION);
		RequestParams params = new RequestParams();
		params.addBodyParameter("lng", lon);
		params.addBodyParameter("lat", lat);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
		@Override
		public void onStart() {
			AppProfile.developmentLog("Exec http post request: %s", url);
			super.onStart();
		}
		
		@Override
			public void onFailure(HttpException error, String msg) {
				AppProfile.developmentLog("exception: \n" + error);
				Toast.makeText(ChooseAddressActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
			}
		
		@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A reply for a point that is no longer the marked one is stale and is ignored.
				if (!lat.equals(String.valueOf(ll.latitude)) || !lon.equals(String.valueOf(ll.longitude))) {
					return;
				}
				 String jsonData = responseInfo.result;
		          if (jsonData != null && Commons.isValidJSON(jsonData)) {
		              Gson gson = new Gson();
		              HttpResult httpResult = gson.fromJson(jsonData, HttpResult.class);
		              // returnCode 1 means the point is served; any other code shows the hint,
		              // which blocks the next button.
		              if(Integer.valueOf(httpResult.returnCode) == 1){
		            	hintChooseLocation.setVisibility(View.GONE); 
		              }else{
		            	hintChooseLocation.setVisibility(View.VISIBLE);
		              }
		          }
			}
		  });	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mylocation:// 我的位置
			// requestLocation leads to another onReceiveLocation call, and with isFirstLoc set
			// that fix recentres the map and refills the list.
			if (locationClient != null && locationClient.isStarted()){
				isFirstLoc = true;
				locationClient.requestLocation();
			}else{			
				Toast.makeText(this, R.string.not_open_gps, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.right_text: // 确认地址
			// The hint stays visible until judgeLocation reports returnCode 1 for the current
			// point, so a refused point cannot go forward.
			if(hintChooseLocation.getVisibility() != View.GONE){
				Toast.makeText(this, R.string.no_service, Toast.LENGTH_SHORT).show();
				return;
			}
			if(!TextUtils.isEmpty(intent_address) && !TextUtils.isEmpty(intent_name) && ll != null){
				Intent intent = new Intent(this, DetailedAddressActivity.class);
		    	intent.putExtra("pageMark", pageMark);
		    	intent.putExtra("intent_name", intent_name);
		    	intent.putExtra("intent_address", intent_address);
		    	// The coordinates reach the next screens through AppSettings as strings, not as
		    	// intent extras.
		    	AppSettings.set(getApplicationContext(), "latitude", String.valueOf(ll.latitude));
		    	AppSettings.set(getApplicationContext(), "longitude", String.valueOf(ll.longitude));
		    	startActivity(intent);
		    	finish();
			}else{
				Toast.makeText(this, R.string.not_choosed, Toast.LENGTH_SHORT).show();
			}
			break;	
		case R.id.left_button:
			// Back returns to DetailedAddressActivity when opened from it. Otherwise it goes to
			// AddOrderActivity unless opened from the common address page. In every case this
			// screen closes.
			if(getIntent().getStringExtra("detailed_address") != null && getIntent().getStringExtra("detailed_address").equals("detailed_address")){
				Intent intent = new Intent(this, DetailedAddressActivity.class);
				intent.putExtra("intent_name", intent_name);
				intent.putExtra("intent_address", intent_address);
				startActivity(intent);
			}else if(!getIntent().getStringExtra("pageMark").equals("common_address")){
				Intent intent = new Intent(this, AddOrderActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 地图标记覆盖物，即标记地址的小蓝点
	 * @param ll 经纬度对象
	 * @param isOpenGeoCoderSearch 是否要查询当前位置的地址名称
	 */
	private void addMarker(LatLng ll, boolean isOpenGeoCoderSearch) {
		
		// Each call makes a new GeoCoder after destroying the last one; the one kept in
		// geoCoderSearch is destroyed in onPause.
		if (isOpenGeoCoderSearch) {
			// 根据坐标查找地址名称
			if (geoCoderSearch != null) {
				geoCoderSearch.destroy();
			}
			geoCoderSearch = GeoCoder.newInstance();
			geoCoderSearch.setOnGetGeoCodeResultListener(this);
			geoCoderSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));// 根据经纬度获得地址
		}
		// Stored before the server check returns; a reply for an earlier point is ignored.
		this.ll = ll;
		judgeLocation(String.valueOf(ll.latitude),String.valueOf(ll.longitude));

	}

	@Override
	public void onMapStatusChange(MapStatus status) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		// A drag, a zoom, a first-fix move or a geocode-result move all end here. With stopSearch
		// true, the selection resets to row 0 and the new centre is reverse geocoded. Example:
		// tapping row 3 sets stopSearch false, its animation ends here, the search is skipped and
		// the flag goes back to true.
		if (stopSearch){
			LocationListAdapter.position = 0;
			addMarker(status.target, true);
		}
		stopSearch = true; // 是否执行地图监听中的搜索请求
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		
	}

	/**
	 * 正向编码，获取坐标
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, R.string.not_find_result, Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// The camera move ends in onMapStatusChangeFinish, which reverse geocodes the new
			// centre and rebuilds the list.
			MapStatus status = new MapStatus.Builder()
					.target(result.getLocation()).zoom(18).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(status);
			baiduMap.animateMapStatus(u);
		}
	}

	/**
	 * 反向编码，获取地址
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(this, R.string.not_find_result, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Errors other than RESULT_NOT_FOUND skip this block without a message, leaving the list
		// and the chosen name and address as they were.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			intent_name = result.getAddress();
			intent_address = result.getAddress();
			// The list is rebuilt rather than appended to, and a new adapter replaces the old one.
			listData = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("name", getResources().getString(R.string.current_location));
			data.put("address", result.getAddress());
			data.put("latitude", String.valueOf(result.getLocation().latitude));
			data.put("longitude", String.valueOf(result.getLocation().longitude));
			listData.add(data);
			for (PoiInfo poiInfo : result.getPoiList()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", poiInfo.name);
				map.put("address", poiInfo.address);
				map.put("latitude", String.valueOf(poiInfo.location.latitude));
				map.put("longitude", String.valueOf(poiInfo.location.longitude));
				listData.add(map);
			}
			locationListAdapter = new LocationListAdapter(ChooseAddressActivity.this, listData);
			locationListView.setAdapter(locationListAdapter);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// 正向编码，根据地址名称查找拟正确的经纬度
		if (geoCoderSearch != null) {
			geoCoderSearch.destroy();
		}
		geoCoderSearch = GeoCoder.newInstance();
		geoCoderSearch.setOnGetGeoCodeResultListener(this);
		// The search is limited to the city named by that string resource; returning false lets
		// the SearchView run its default submit handling.
		geoCoderSearch.geocode(new GeoCodeOption().city(getString(R.string.beijing)).address(query));
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		if (geoCoderSearch != null) {
			geoCoderSearch.destroy();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		locationClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		right = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.left_button);
		image = (ImageView) findViewById(R.id.image);
		title.setCompoundDrawables(null, null, null, null);
		title.setText(getResources().getString(R.string.choose_address));
		right.setText(getResources().getString(R.string.next));
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		pageMark = getIntent().getStringExtra("pageMark");
	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		// 地图状态改变监听
		baiduMap.setOnMapStatusChangeListener(this);
		// 定位初始化
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(this);
		LocationClientOption locationClientOption = new LocationClientOption();
		// Fixes are requested in Baidu's bd09ll coordinates, which the map and geocoder results
		// here are drawn with.
		locationClientOption.setCoorType("bd09ll");
		locationClientOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		locationClient.setLocOption(locationClientOption);
		// From here fixes are delivered to onReceiveLocation until onDestroy stops the client.
		locationClient.start();
		myLocation = (Button) findViewById(R.id.mylocation);
		locationListView = (ListView) findViewById(R.id.list_location);
		searchLocation = (SearchView) findViewById(R.id.search_location);
		hintChooseLocation = (TextView) findViewById(R.id.hint_chooselocation);
		// An alpha of 150 out of 255 leaves the hint banner partly see-through over the map.
		hintChooseLocation.getBackground().setAlpha(150);
		searchLocation.setOnQueryTextListener(this);
		locationListView.setOnItemClickListener(this);
		myLocation.setOnClickListener(this);
	}

}
