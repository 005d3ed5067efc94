/*
 * Shows a paged goods list below a shared header, filtered by the selected goods type, and lets
 * the user switch between a one-column list and a two-column grid. Both layouts read the same
 * mDatas list through their own adapter and header wrapper, so switching keeps the loaded items.
 * Pull-down reloads page 1 and the header, pull-up fetches the next page. Paging is driven by the
 * last server result in mPagedResult. A tap on an item in either layout opens XiangQingActivity
 * with that item's id.
 */
package com.caltatia.ttx.shangcheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.GeneralApplication;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.GoodsType;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.market.GetGoodsListApi;
import com.zhy.autolayout.AutoLinearLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentShangChengTwo extends Fragment{

    private ShangchengHeader mainHeaderView;
    private RecyclerView listView;
    private AutoLinearLayout root;
    private ShangPinTwoAdapter adapter ;
    private HeadAdapterWrapper adapterWrapper;

    private ShangPinGeZiAdapter geZiAdapter ;
    private HeadAdapterGeziWrapper adapterWrapperGezi;

    private PtrClassicFrameLayout mRefreshView;
    private List<Commodity> mDatas = new ArrayList<>();

    /**
     * A default type is used until setSelectedType replaces it. It is read once for the header id
     * when the view is built, and again on every request.
     */
    private GoodsType selectedType = new GoodsType();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_shangchengtwo,container,false);
        root = (AutoLinearLayout) view.findViewById(R.id.root);
        listView = (RecyclerView) view.findViewById(R.id.listView);
        mainHeaderView = new ShangchengHeader(getActivity());
        // The id is read only here, so a later setSelectedType call changes later requests but not
        // the header.
        mainHeaderView.setId(selectedType.id);
        mRefreshView = (PtrClassicFrameLayout) view.findViewById(R.id.mRefreshView);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        /*类型一*/
        adapter = new ShangPinTwoAdapter(getActivity(),mDatas);
        // Both adapters and both wrappers get the same mDatas reference, so any change made by
        // loadData is seen by whichever layout is attached.
        geZiAdapter = new ShangPinGeZiAdapter(getActivity(),mDatas);

        adapterWrapper = new HeadAdapterWrapper(getActivity(),adapter,mDatas);
        adapterWrapperGezi = new HeadAdapterGeziWrapper(getActivity(),geZiAdapter,mDatas);

        // The same header view goes into both wrappers, so the header content stays the same after
        // a layout switch.
        adapterWrapper.addHeaderView(mainHeaderView);
        adapterWrapperGezi.addHeaderView(mainHeaderView);

        listView.setAdapter(adapterWrapper);

        /*点击事件*/
        adapter.setOnRecyclerViewItemClickListener(new ShangPinTwoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(Commodity data) {
                Intent intent = new Intent();
                intent.putExtra("id",data.id);
                intent.setClass(getActivity(),XiangQingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        /*格子*/
        geZiAdapter.setOnRecyclerViewItemClickListener(new ShangPinGeZiAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(Commodity data) {
                Intent intent = new Intent();
                intent.putExtra("id",data.id);
                intent.setClass(getActivity(),XiangQingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        mainHeaderView.setCheckListener(new ShangchengHeader.CheckListener() {
            @Override
            public void onCheck(boolean isGezi) {
                // Each switch installs a fresh layout manager, with two columns for the grid,
                // before swapping the adapter.
                if (isGezi){
                    /*格子*/
                    listView.setLayoutManager(new GridLayoutManager(getActivity(),2));
                    listView.setAdapter(adapterWrapperGezi);
                    adapterWrapperGezi.notifyDataSetChanged();

                }else {
                    /*列表*/
                    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    listView.setAdapter(adapterWrapper);
                    adapterWrapper.notifyDataSetChanged();
                }
            }
        });

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        // Pull-down restarts at page 1 and also refreshes the header; pull-up asks for the page
        // after the last one received.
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

    public void setSelectedType(GoodsType selectedType) {
        this.selectedType = selectedType;
    }

    private BasicPagedListResult.ListWrapper mPagedResult ;
    /**
     * A refresh always asks for page 1. A load-more asks for the last pageNo plus one, or page 1
     * if no result has arrived yet; for example, after page 3, a pull-up requests page 4.
     */
    private void loadData(final boolean refresh){
        int page ;
        if (refresh) {
            page = 1;
        } else {
            if (mPagedResult==null) {
                page = 1;
            } else {
                page=mPagedResult.getPageNo() + 1;
            }
        }

        // Only the type id and the page are set; all other filters are passed as null.
        Api<BasicPagedListResult<Commodity>> api = new GetGoodsListApi(selectedType.id,null,null,null,page,null,null,null);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Commodity>>() {
            @Override
            public void onSuccess(BasicPagedListResult<Commodity> result, Response<BasicPagedListResult<Commodity>> response) {
                // The paging info is stored before the isOk check, so the next load-more counts
                // from whatever this response carried.
                mPagedResult = result.data;
                if (refresh) {
                    // On refresh the list is cleared and a blank Commodity fills index 0. That is
                    // the position the wrapper gives to the header, because the wrapper passes
                    // positions to the inner adapter unchanged.
                    mDatas.clear();
                    mDatas.add(new Commodity());
                }

                if (result.isOk()) {
                    mDatas.addAll(mPagedResult.data);
                }
                // Only the attached wrapper is notified here; the other one is notified when it
                // is switched on.
                listView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException e, Response<BasicPagedListResult<Commodity>> response) {
                String desc = new HttpExceptionHandler(e).getExceptionDescription();
                ToastUtils.show(GeneralApplication.instance,desc);
            }

            @Override
            public void onEnd(Response<BasicPagedListResult<Commodity>> response) {
                // This runs once the request has finished. It ends the pull animation and turns
                // both pull directions back on.
                mRefreshView.refreshComplete();
                mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
            }
        });
    }
}
