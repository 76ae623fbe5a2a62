/*
 * Lists routes that match a departure, destination and reputation filter, loaded page by page from
 * AccountServer.getLine into a PullToRefreshListView. The filter fields and pageIndex are shared
 * state. The dialogs in CarSourceListener write the filters and call initLogistics, which restarts
 * at page 1 and replaces the rows, while pulling up calls getMoreLogistics, which appends the next
 * page. listenLine is the list the adapter was built with, so each change is shown through
 * notifyDataSetChanged. Tapping a row opens that route's detail screen through UISkip.
 */
package com.galsabex.xiaoliang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.bean.ListenLine;
import com.galsabex.xiaoliang.listener.OnSelectAreaListener;
import com.galsabex.xiaoliang.netserver.AccountServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshBase;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.ui.adapter.LogisticsAdapter;
import com.galsabex.xiaoliang.ui.dialog.ReputationDialog;
import com.galsabex.xiaoliang.ui.dialog.SelectCityDialog;
import com.galsabex.xiaoliang.util.UISkip;

import java.util.LinkedList;
import java.util.List;

/**
 * 托运查找车辆/司机
 */
public class LogisticsListActivity extends Activity {
	
	private AccountServer accountServer;
    /**
     * Next page to request: it starts at 1, initLogistics resets it to 1, and it only advances
     * after a page returns at least one item.
     */
    private int pageIndex =1;
    
    /**
     * Null filter fields are passed to getLine as they are; a city goes back to null when the city
     * dialog reports 全部.
     */
    private String startPointProvince = null;  //始发地省
    private String startPointCity = null;  //始发地市
    
    private String destinationProvince = null; //目的地省
    private String destinationCity = null; //目的地市
    
    /**
     * Reputation filter sent with every getLine request; it starts at 0 and is replaced by the
     * grade picked in ReputationDialog.
     */
    private double reputation = 0; //信用等级

	/**
	 * Shared with logisticsAdapter and only assigned in initData, so it is changed in place with
	 * clear and addAll.
	 */
	private List<ListenLine> listenLine;
	private LogisticsAdapter logisticsAdapter;

    private ImageView  ivReturn;
    private RelativeLayout rlLogisticsDeparture;
    private RelativeLayout rlLogisticsDestination;
    private RelativeLayout rlLogisticsReputation;
    private TextView  tvLogisticsDeparture ;
    private TextView  tvLogisticsDestination;
    private TextView  tvLogisticsReputation;
    private TextView  tvOrder;
    private PullToRefreshListView lvDriver;
    
    private ReputationDialog reputationDialog;
    
    private SelectCityDialog selectCityDialog;
    private CarSourceListener carSourceListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_logistics_list);
        
        // initData builds the adapter that initView attaches.
        initData();
        initView();
        initListener();
        
        // Loads the first page through the pull-down listener, in the refreshing state that
        // onRefreshComplete in the request callbacks ends. Must follow initListener.
        lvDriver.setRefreshing(false);
        
    }

    private void initData() {
    	accountServer = new AccountServer();
    	listenLine = new LinkedList<ListenLine>();
    	logisticsAdapter = new LogisticsAdapter(this, listenLine);
        
    }


    private void initView() {
    	
        ivReturn = (ImageView) this.findViewById(R.id.imageView_return);
        rlLogisticsDeparture = (RelativeLayout) this.findViewById(R.id.relativeLayout_logistics_departure);
        rlLogisticsDestination = (RelativeLayout) this.findViewById(R.id.relativeLayout_logistics_destination);
        rlLogisticsReputation = (RelativeLayout) this.findViewById(R.id.relativeLayout_logistics_reputation);
        
        tvLogisticsDeparture= (TextView)findViewById(R.id.textView_logistics_departure);
        tvLogisticsDestination= (TextView)findViewById(R.id.textView_logistics_destination);
        tvLogisticsReputation= (TextView)findViewById(R.id.textView_logistics_reputation);
        
        tvOrder = (TextView) findViewById(R.id.textView_order);
        
        lvDriver = (PullToRefreshListView) findViewById(R.id.listView_logistics_source);
        // Mode BOTH enables pull down, which reloads page 1, and pull up, which loads the next
        // page; both go through the OnRefreshListener2 set in initListener.
        lvDriver.setMode(PullToRefreshBase.Mode.BOTH);
        lvDriver.setAdapter(logisticsAdapter);
    }

    private void initListener() {
    	/*查找车源*/
    	carSourceListener = new CarSourceListener();
    	rlLogisticsDeparture.setOnClickListener(carSourceListener);
    	rlLogisticsDestination.setOnClickListener(carSourceListener);
    	rlLogisticsReputation.setOnClickListener(carSourceListener);
    	
    	/*返回*/
    	ivReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	/*司机搜索列表*/
    	lvDriver.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//手动初始化刷新车源
                initLogistics();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			    //手动加载更多刷新车源
				getMoreLogistics();
			}
    	});
    	
    	lvDriver.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳转查看车辆列表托运信息
			    UISkip.skipToLogisticsItemActivity(LogisticsListActivity.this,listenLine.get(position-1));
			}
    	});
    	
    	/*跳转我的订单*/
    	tvOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UISkip.skip(false,LogisticsListActivity.this,VehicleActivity.class);
			}
		});
    }
    
    /**
     * Runs on the first refresh, on pull down and after each filter choice. On code 0 the list is
     * cleared before the new rows are added, and pageIndex goes from 1 to 2 when rows came back.
     * An empty page leaves the list empty and pageIndex at 1.
     */
    private void initLogistics() {
    	pageIndex = 1;
		accountServer.getLine(startPointProvince, startPointCity, destinationProvince, destinationCity, reputation, pageIndex, new NetMessageResponseHandler() {
            @Override
            public void onSuccess(NetMessage netMessage) {
                if (netMessage.getCode() == 0) {
                	listenLine.clear();
                	List<ListenLine> items = new Gson().fromJson(
                                netMessage.getData(),new TypeToken<List<ListenLine>>() {}.getType());
                        if (items != null && items.size() > 0) {
                        	listenLine.addAll(items);
                            pageIndex+=1;
                        } else {
                            Toast.makeText(getApplicationContext(), "暂时还没有车源信息", Toast.LENGTH_LONG).show();
                        }
                } else {
                    // A nonzero code keeps the old rows and shows the server message; the adapter
                    // is still notified and the refresh state ended below.
                    showToast(netMessage.getMsg());
                }
                logisticsAdapter.notifyDataSetChanged();
                lvDriver.onRefreshComplete();
            }

            @Override
            public void onFailure(String statusCode, String errorMsg) {
                lvDriver.onRefreshComplete();
                showToast(errorMsg);
            }
        });
    }
    
    /**
     * Requests the current pageIndex with the same filters and appends the result. For example,
     * after initLogistics loaded page 1, pageIndex is 2. A pull up that returns rows appends them
     * and sets pageIndex to 3, while an empty page leaves it at 2, so the next pull up asks for
     * page 2 again.
     */
    private void getMoreLogistics() {
    	accountServer.getLine(startPointProvince, startPointCity, destinationProvince, destinationCity, reputation, pageIndex, new NetMessageResponseHandler() {

			@Override
			public void onSuccess(NetMessage netMessage) {
				// The refreshing state is ended before the reply code is checked, so it ends on
				// every success path as well as in onFailure.
				lvDriver.onRefreshComplete();
                if (netMessage.getCode() == 0) {
                	
                	List<ListenLine> items = new Gson().fromJson(
                    		netMessage.getData(),new TypeToken<List<ListenLine>>() {}.getType());
                    if (items != null && items.size() > 0) {
                    	pageIndex+=1;
                    	listenLine.addAll(items);
                    	logisticsAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), "车源信息已加载完", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showToast(netMessage.getMsg());
                }
            }

            @Override
            public void onFailure(String statusCode, String errorMsg) {
            	lvDriver.onRefreshComplete();
            	showToast(errorMsg);	
            }
        });
	}
    /*查找车源*/
 private final class CarSourceListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (v == rlLogisticsDeparture) {   //查找始发地
                if (selectCityDialog == null) {
                	selectCityDialog = new SelectCityDialog(LogisticsListActivity.this);
                }
                selectCityDialog.setOnSelectAreaListener(new OnSelectAreaListener() {
                    @Override
                    public void onSelectedArea(String province, String city) {
                    	startPointProvince = province;
                    	startPointCity = city;
                    	// For 全部 the city filter is cleared and only the province is shown;
                    	// otherwise the city name is shown and both province and city are kept.
                    	if(city.equals("全部")){
                    		startPointCity = null;
                    		tvLogisticsDeparture.setText(province);
                    	}else{
                    		tvLogisticsDeparture.setText(city);
                    	}
                    	// Each new selection reloads from page 1 with the updated filters.
                    	initLogistics();
                    }
                });
                selectCityDialog.show();
            }else if(v == rlLogisticsDestination){  //查找目的地
            	if (selectCityDialog == null) {
            		selectCityDialog = new SelectCityDialog(LogisticsListActivity.this);
                }
                selectCityDialog.setOnSelectAreaListener(new OnSelectAreaListener() {
                    @Override
                    public void onSelectedArea(String province, String city) {
                    	destinationProvince = province;
                    	destinationCity = city;
                    	// Same rule as the departure filter, applied to the destination fields.
                    	if(city.equals("全部")){
                    		destinationCity = null;
                    		tvLogisticsDestination.setText(province);
                    	}else{
                    		tvLogisticsDestination.setText(city);
                    	}
                    	initLogistics();
                    }
                });
                selectCityDialog.show();
            }else if(v == rlLogisticsReputation){  //查找信用等级
            	// A new ReputationDialog is made on every click, unlike the reused city dialog.
            	reputationDialog = new ReputationDialog(LogisticsListActivity.this);
                reputationDialog.setReputationSelectListener(new ReputationDialog.ReputationSelectListener() {
                    @Override
                    public void reputation(float grade) {
                    	reputation = grade;
                    	// The float is concatenated as is, so a grade of 3.5 shows 3.5星 and a
                    	// grade of 3 shows 3.0星.
                    	tvLogisticsReputation.setText(grade+"星");
                    	initLogistics();
                    }
                });
                reputationDialog.show();
            }
        }
    } 

    /**
     * 显示提示信息
     * @param msg
     */
    private void showToast(String msg) {
        // Uses the application context and a short duration, while the no-data toasts above use
        // the long one.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
