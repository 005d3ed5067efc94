/*
 * Shows an unfiltered, paged goods list under a MainHeaderView inside a pull-to-refresh frame.
 * Pull-down reloads page 1 and the header; pull-up loads the next page, counted from the last
 * server result in mPageInfo. Each page is added both to the adapter, which draws the rows, and to
 * the data list, which the click handler uses to find the tapped item's id before opening
 * XiangQingActivity.
 */
package com.caltatia.ttx.shangcheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.GeneralApplication;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.market.GetGoodsListApi;
import com.zhy.autolayout.AutoLinearLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class FragmentShangchengOne extends Fragment{

    private MainHeaderView mainHeaderView;
    private ListView listView;
    private AutoLinearLayout root;
    /**
     * The adapter is built with the fragment, so it keeps its rows if the view is created again.
     */
    private ShangPinAdapter adapter = new ShangPinAdapter();

    private PtrClassicFrameLayout mRefreshView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_shangchengone,container,false);
        root = (AutoLinearLayout) view.findViewById(R.id.root);
        listView = (ListView) view.findViewById(R.id.listView);
        mainHeaderView = new MainHeaderView(getActivity());
        mRefreshView = (PtrClassicFrameLayout) view.findViewById(R.id.mRefreshView);
        // Passing false makes the header unselectable, so header taps do not reach the item click
        // listener, while every item row moves down by one position.
        listView.addHeaderView(mainHeaderView,null,false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The header takes ListView position 0, so position 1 is data index 0; for
                // example, the third row (position 3) opens data.get(2).
                intent.putExtra("id",data.get(position-1).id);
                intent.setClass(getActivity(),XiangQingActivity.class);
                getActivity().startActivity(intent);
            }
        });


        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
                mainHeaderView.refresh(true);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData(false);
            }
        });


        // The first load is posted to the root view and runs on the main thread 200 ms after the
        // view is built.
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(true);
                mainHeaderView.refresh(true);
            }
        },200);

        return view;
    }

    private BasicPagedListResult.ListWrapper mPageInfo;

    /**
     * Holds the same items as the adapter, in the same order, so that click positions can be
     * turned into commodity ids.
     */
    private ArrayList<Commodity> data = new ArrayList<>();

    /**
     * A refresh always asks for page 1. A load-more asks for the last pageNo plus one, or page 1
     * if nothing has been received yet.
     */
    private void loadData(final boolean refresh){
        int page ;
        if (refresh){
            page = 1;
        }else {
            if (mPageInfo==null){
                page = 1;
            }else {
                page = mPageInfo.getPageNo() + 1;
            }
        }

        // No filters are set, and each page asks for 10 items.
        Api<BasicPagedListResult<Commodity>> api = new GetGoodsListApi(null,null,null,null,page,null,null,null);
        api.pageSize=10;
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Commodity>>() {
            @Override
            public void onSuccess(BasicPagedListResult<Commodity> result, Response<BasicPagedListResult<Commodity>> response) {
                mPageInfo = result.data;
                if (refresh){
                    // The adapter and data are cleared together so that their indices keep
                    // matching.
                    adapter.clear();
                    data.clear();
                    Log.e("====","流程1");
                }
                if(result.isOk()){
                    adapter.addAll(mPageInfo.data);
                    data.addAll(mPageInfo.data);
                    if (!data.isEmpty()) {
                        Log.e("====","流程2" +data.get(0).id);
                    }
                 }

                if (adapter.getCount()>0) {

                }else {
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<Commodity>> response) {
                // The error toast is shown only when some goods are already on screen.
                if (!adapter.isEmpty()) {
                    String desc = new HttpExceptionHandler(e).getExceptionDescription();
                    ToastUtils.show(GeneralApplication.instance,desc);

                }
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<Commodity>> response) {
                mRefreshView.refreshComplete();
                mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
                // After a refresh the list scrolls back to the top, because the new page 1
                // replaces the old rows.
                if (refresh) {
                    listView.setSelection(0);
                }
            }
        });

    }
}
