/*
 * Lets the user pick a goods category from a grid, or jump to the text search screen. Tapping a
 * category opens a search-mode listing filtered by that category and closes this screen. The
 * `type` extra decides whether the commodity list or the time-limited discount list opens, and it
 * is passed on to SearchActivity. Categories load cache-first, then once more from the network
 * when the cache answered.
 */
package com.caltatia.ttx.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.litesuits.http.data.TypeToken;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.GoodsTypeInSearchAdapter;
import com.caltatia.ttx.models.GoodsType;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.apis.market.GetGoodsTypesApi;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_commodity_search)
public class CommoditySearchActivity extends BaseActivity {

    private GoodsTypeInSearchAdapter adapter = new GoodsTypeInSearchAdapter();
    @ViewById
    GridView mGridView;

    /**
     * Defaults to TYPE_COMMODITY when the caller passes no extra.
     */
    @Extra
    int type = SearchActivity.TYPE_COMMODITY;

    @AfterViews
    public void init() {
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GoodsType goodsType = adapter.getItem(position);
                // Any type other than TYPE_COMMODITY opens the discount list; the two targets get
                // an empty searchTag and a null one respectively.
                if (type == SearchActivity.TYPE_COMMODITY)
                    CommodityListActivity_.intent(getCurrentContext())
                            .search(true)
                            .searchTag("")
                            .selectedType(goodsType)
                            .start();
                else
                    TimeLimitDiscountActivity_.intent(getCurrentContext())
                            .search(true)
                            .searchTag(null)
                            .selectedType(goodsType)
                            .start();
                // Finishing here removes the picker from the back stack, so backing out of the
                // listing skips it.
                finish();
            }
        });

        // Starts with the cache-first pass; onEnd chains the network pass.
        loadCommodityType(true);
    }

    @Click(R.id.search_action)
    public void onSearchClick() {
        SearchActivity_.intent(this).type(type).start();
        finish();
    }

    /**
     * cache true selects CacheFirst, false selects NetFirst; only the true pass can trigger a
     * second load.
     */
    private void loadCommodityType(boolean cache) {
        Api<BasicListResult<GoodsType>> api = new GetGoodsTypesApi();
        api.doJsonRequest(new HttpListener<BasicListResult<GoodsType>>() {
            @Override
            public void onSuccess(BasicListResult<GoodsType> goodsTypeBasicListResult, Response<BasicListResult<GoodsType>> response) {
                if (goodsTypeBasicListResult.isOk()) {
                    List<GoodsType> types = goodsTypeBasicListResult.data;

                    // Clearing before adding lets the network pass replace the cached categories
                    // instead of appending duplicates.
                    adapter.clear();
                    adapter.addAll(types);
                }
            }

            @Override
            public void onEnd(Response<BasicListResult<GoodsType>> response) {
                super.onEnd(response);
                // cached data was shown, refresh from the network (once: the network-first load
                // may itself fall back to the cache)
                if (cache && response.isCacheHit()) {
                    loadCommodityType(false);
                }
            }
        }, new TypeToken<BasicListResult<GoodsType>>() {
        }, cache ? CacheMode.CacheFirst : CacheMode.NetFirst);
    }
}
