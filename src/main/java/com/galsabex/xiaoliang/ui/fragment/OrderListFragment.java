/*
 * Shows a paged list of the current account's orders for one ShipperOrderStatus, fetched through
 * OrderServer. newInstance stores the status in the arguments, initData reads it back, and every
 * onResume or pull-down reloads from page 1 while pull-up appends the next page. Both paths write
 * into the single orderLists instance held by OrderedAdapter and then notify it. Tapping a row
 * opens a screen chosen by the status; a long press asks to delete the order on the server and
 * removes the row only after a success code.
 */
package com.galsabex.xiaoliang.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsabex.common.net.NetMessage;
import com.galsabex.common.net.NetMessageResponseHandler;
import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.bean.Order;
import com.galsabex.xiaoliang.data.UserData;
import com.galsabex.xiaoliang.enums.ShipperOrderStatus;
import com.galsabex.xiaoliang.netserver.OrderServer;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshBase;
import com.galsabex.xiaoliang.pulltorefresh.library.PullToRefreshListView;
import com.galsabex.xiaoliang.ui.adapter.OrderedAdapter;
import com.galsabex.xiaoliang.ui.dialog.AlertDialog;
import com.galsabex.xiaoliang.util.UISkip;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends Fragment {

    private OrderedAdapter orderedAdapter;
    private List<Order> orderLists;
    private OrderServer orderServer;
    private String accountId;
    /**
     * Bundle key that links newInstance to initData.
     */
    private static String KEY_ORDER_STATUS = "KEY_ORDER_STATUS";
    private ShipperOrderStatus orderStatus;
    private PullToRefreshListView pullRefreshListView;
    /**
     * Next page to request: initOrders resets it to 1, and it goes up by one only after a non-empty
     * page arrives.
     */
    private int page;

    /**
     * Use this rather than the constructor, since initData reads the status from the arguments and
     * would fail without them.
     */
    public static OrderListFragment newInstance(ShipperOrderStatus status) {
        OrderListFragment f = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ORDER_STATUS, status);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the view is attached when returned.
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        // The first page is loaded once, by onResume, which also reloads it on every return.
        initData();
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        // Runs on first display and on each return, so an order changed on another screen shows
        // up; this also resets paging.
        initOrders();
        super.onResume();
    }

    private void initData() {
        // The status picks both which orders are requested and which screen a row opens.
        orderStatus = (ShipperOrderStatus) getArguments().getSerializable(KEY_ORDER_STATUS);
        accountId = UserData.getAccountData(getActivity()).getAccountId();
        orderLists = new ArrayList<Order>();
        orderServer = new OrderServer();
        // The adapter keeps this orderLists reference, so later code must change the list in
        // place.
        orderedAdapter = new OrderedAdapter(getActivity(), orderLists);
    }

    private void initView(View view) {
        pullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down to reload and pull-up to fetch more, handled in initListener.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setAdapter(orderedAdapter);
    }

    private void initListener() {
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMoreOrders();
            }
        });

        pullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each status has its own detail screen; only WAIT_FOR_GRAB and WAIT_FOR_CHOICE
                // also pass the clicked position.
                switch (orderStatus) {
                    case WAIT_FOR_GRAB:
                        // The click position runs one ahead of orderLists, so the first order
                        // arrives as position 1 and is read at index 0.
                        UISkip.skipToOrderWaitHistoryActivity(getActivity(), orderLists.get(position - 1), position);
                        break;
                    case WAIT_FOR_CHOICE:
                        UISkip.skipToOrderedActivity(getActivity(), orderLists.get(position - 1), position);
                        break;
                    case ON_GOING:
                        UISkip.skipToOrderGoingHistoryActivity(getActivity(), orderLists.get(position - 1));
                        break;
                    case DONE:
                        UISkip.skipToOrderFinishActivity(getActivity(), orderLists.get(position - 1));
                        break;
                    case CANCELED:
                        UISkip.skipToOrderCancelActivity(getActivity(), orderLists.get(position - 1));
                        break;
                    case OVERDUE:
                        UISkip.skipToOrderOverdueActivity(getActivity(), orderLists.get(position - 1));
                        break;
                    default:
                        break;
                }
            }
        });

        pullRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog alertDialog = new AlertDialog(getActivity());
                alertDialog.setAlert("是否要删除该订单");
                alertDialog.setAlertClickListener(new AlertDialog.AlertClickListener() {
                    @Override
                    public void sure() {
                        // The order is looked up by the same one-off position at confirm time, and
                        // the delete request sends its id with the account id.
                        orderServer.deleteOrder(orderLists.get(position - 1).id, accountId, new NetMessageResponseHandler() {
                            @Override
                            public void onSuccess(NetMessage netMessage) {
                                if (netMessage.getCode() == 0) {
                                    // The row is dropped locally only after the server reports
                                    // code 0, so a refused delete leaves the list unchanged.
                                    orderLists.remove(position - 1);
                                    orderedAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(getActivity(), netMessage.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(String error, String message) {
                                Toast.makeText(getActivity(), "网络错误请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                alertDialog.show();
                return true;
            }
        });
    }

    private void initOrders() {

        // A blocking progress dialog covers each full reload, including the one from onResume.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "数据加载", "数据加载中，请稍等……");
        page = 1;
        orderServer.getMyOrders(page, accountId, orderStatus, new NetMessageResponseHandler() {
            @Override
            public void onSuccess(NetMessage netMessage) {
                progressDialog.dismiss();
                // Ends the pull animation in both callbacks; it has no visible effect when the
                // load came from onResume.
                pullRefreshListView.onRefreshComplete();
                if (netMessage.getCode() == 0) {
                    String data = netMessage.getData();
                    // Parses the data field as a JSON array of Order; a null result is handled by
                    // the size check below.
                    List<Order> orderLists = new Gson().fromJson(data, new TypeToken<List<Order>>() {
                    }.getType());
                    // Page 1 replaces the rows, an empty one too; the next page is then 2.
                    // The same list is cleared and refilled because the adapter holds that
                    // instance; assigning a new list would leave the adapter showing the old
                    // one.
                    OrderListFragment.this.orderLists.clear();
                    if (orderLists != null && orderLists.size() > 0) {
                        page = 2;
                        OrderListFragment.this.orderLists.addAll(orderLists);
                    }
                    orderedAdapter.notifyDataSetChanged();
                } else {
                    // The reply can arrive after the fragment has left its activity, so the toast
                    // is skipped when there is none.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), netMessage.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(String error, String message) {
                progressDialog.dismiss();
                pullRefreshListView.onRefreshComplete();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getMoreOrders() {
        // Requests the page initOrders or a previous call left behind, e.g. 2 right after a
        // non-empty first page.
        orderServer.getMyOrders(page, accountId, orderStatus, new NetMessageResponseHandler() {
            @Override
            public void onSuccess(NetMessage netMessage) {
                pullRefreshListView.onRefreshComplete();
                if (netMessage.getCode() == 0) {
                    String data = netMessage.getData();
                    List<Order> orderLists = new Gson().fromJson(data, new TypeToken<List<Order>>() {
                    }.getType());
                    // An empty or null page leaves page unchanged, so the next pull-up asks for
                    // the same page again; e.g. pages 1 and 2 full and page 3 empty leave page at
                    // 3.
                    if (orderLists != null && orderLists.size() > 0) {
                        page++;
                        OrderListFragment.this.orderLists.addAll(orderLists);
                        orderedAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (getActivity() != null) {

                        Toast.makeText(getActivity(), netMessage.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(String error, String message) {
                pullRefreshListView.onRefreshComplete();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
