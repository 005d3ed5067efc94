/*
 * Shows a paged commodity list under a header view, with pull-down to reload and pull-up to
 * append. init wires the header, the list, the pull handler and the error-view retry, then
 * schedules the first load. Every load goes through loadData, which picks a page number from
 * mPageInfo, fills the shared adapter and sets the header's condition layout to a successful,
 * empty or network-failure state. onCreateView returns the same root on later calls, so adapter
 * contents and page info persist for as long as the fragment instance lives.
 */
package com.caltatia.ttx.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.dalvanix.framework.context.GeneralApplication;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.CommodityDetailsActivity_;
import com.caltatia.ttx.activities.SearchActivity;
import com.caltatia.ttx.activities.SearchActivity_;
import com.caltatia.ttx.activities.adapters.MallAdapter;
import com.caltatia.ttx.activities.widgets.ConditionLayout;
import com.caltatia.ttx.activities.widgets.MallHeaderView;
import com.caltatia.ttx.activities.widgets.MallHeaderView_;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.apis.market.GetGoodsListApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_mall)
public class MallFragment extends BasicSupportFragment {

	@ViewById
	View root;
	@ViewById
	PtrClassicFrameLayout mRefreshView;
	@ViewById
	ListView mListView;
	/**
	 * Created with the fragment rather than with the view, so loaded items survive view recreation
	 * along with the cached root.
	 */
	private MallAdapter adapter = new MallAdapter();
	private MallHeaderView mallHeaderView;
	/**
	 * Wrapper from the last successful response, whose page number is the base for the next
	 * load-more request; it is replaced on every success, refreshes included.
	 */
	private BasicPagedListResult.ListWrapper mPageInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = null;
		// A reused view may still be attached to the container from last time, and Android refuses
		// to add a view that already has a parent, so it is detached first.
		if (this.root != null) {
			ViewParent parent = this.root.getParent();
			if (parent != null) {
				ViewGroup parentGroup = (ViewGroup) parent;
				parentGroup.removeView(this.root);
			}
			root = this.root;
		} else {
			root = super.onCreateView(inflater, container, savedInstanceState);
		}
		return root;
	}

	@AfterViews
	public void init() {
		mallHeaderView = MallHeaderView_.build(root.getContext());
		mallHeaderView.setChildFragmentManager(getChildFragmentManager());
		// Added as a non-selectable header, so it takes list position 0 and shifts every adapter
		// row down by one.
		mListView.addHeaderView(mallHeaderView, null, false);
		mListView.setAdapter(adapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The header sits at position 0, so list position 1 is adapter item 0,
						// hence the minus one.
						CommodityDetailsActivity_.intent(MallFragment.this).data(adapter.getItem(position - 1)).start();
					}
				});

		mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
		mRefreshView.setEnabledNextPtrAtOnce(true);
		mRefreshView.disableWhenHorizontalMove(true);
		// Pulling down restarts from page 1 and also reloads the header; pulling up only appends
		// the next page.
		mRefreshView.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadData(true);
				mallHeaderView.refreshData();
			}

			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				loadData(false);
			}
		});
		// Tapping the header's error view retries page 1 through the condition layout's doLoading
		// rather than calling loadData directly.
		mallHeaderView.findViewById(R.id.mRequestErrorView).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mallHeaderView.mConditionLayout.doLoading(
								new Runnable() {
									public void run() {
										loadData(true);
									}
								}, 500);
					}
				});

		// First load of both the list and the header, posted to run on the UI thread 200 ms after
		// init.
		root.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(true);
				mallHeaderView.refreshData();
			}
		}, 200);
	}

	@Click(R.id.searchContainer)
	public void onSearchContainerClick() {
		SearchActivity_.intent(this).type(SearchActivity.TYPE_COMMODITY)
				.start();
	}

	private void loadData(final boolean refresh) {
		// Example: a refresh always requests page 1; a load-more after page 3 was received
		// requests page 4, and a load-more before any response requests page 1.
		int pageNo = 1;
		if (!refresh && mPageInfo != null) {
			pageNo = mPageInfo.getPageNo() + 1;
		}
		Api api = new GetGoodsListApi(null, null, null, null,
				pageNo, null, null, null);
		api.pageSize = 10;
		api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<Commodity>>() {

			@Override
			public void onSuccess(BasicPagedListResult<Commodity> commodityBasicPagedListResult, Response<BasicPagedListResult<Commodity>> response) {
				mPageInfo = commodityBasicPagedListResult.data;
				// Clearing happens only on refresh, and only once the response arrives, so old
				// items stay on screen until new ones replace them; load-more appends.
				if (refresh) {
					adapter.clear();
				}

				if (commodityBasicPagedListResult.isOk()) {
					adapter.addAll(mPageInfo.data);
				}

				// The check uses the whole adapter, not just this page, so an empty load-more page
				// after earlier results still hides the condition layout.
				if (adapter.getCount() > 0) {
					mallHeaderView.mConditionLayout.setVisibility(View.GONE);
					mallHeaderView.mConditionLayout
							.setCondition(ConditionLayout.Condition.Successful);
				} else {
					mallHeaderView.mConditionLayout.setVisibility(View.VISIBLE);
					mallHeaderView.mConditionLayout.setCondition(
							ConditionLayout.Condition.Empty, "暂时没有相关商品~");
				}
			}

			@Override
			public void onFailure(HttpException e, Response<BasicPagedListResult<Commodity>> response) {
				// With nothing to show, the failure state takes over the header; with items
				// already listed, they stay and the error is only shown as a toast.
				if (adapter.isEmpty()) {
					mallHeaderView.mConditionLayout.setVisibility(View.VISIBLE);
					mallHeaderView.mConditionLayout
							.setCondition(ConditionLayout.Condition.BadNetword);
				} else {
					mallHeaderView.mConditionLayout.setVisibility(View.GONE);
					String desc = new HttpExceptionHandler(e)
							.getExceptionDescription();
					ToastUtils.show(GeneralApplication.instance, desc);
				}
			}

			@Override
			public void onEnd(Response<BasicPagedListResult<Commodity>> response) {
				// Runs after both success and failure, so the pull indicator always stops and both
				// pull directions are re-enabled. The views are gone once the screen has closed.
				if (mRefreshView == null) {
					return;
				}
				mRefreshView.refreshComplete();
				mRefreshView.setMode(PtrFrameLayout.Mode.BOTH);
				if (refresh) {
					// After a refresh the list jumps back to the top so the new first page is
					// visible.
					mListView.setSelection(0);
				}
			}
		});
	}
}
