/*
 * Puts a single header row in front of the rows of a ShangPinTwoAdapter. Position 0 is always the
 * header view that was set by addHeaderView. Every other position is created and bound by the
 * inner adapter.
 */
package com.caltatia.ttx.shangcheng;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.caltatia.ttx.models.Commodity;

import java.util.List;

/***
 * 功能描述：商品页面 （类型二）
 */



public class HeadAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**内容适配器*/
    private ShangPinTwoAdapter mAdapter;

    private List<Commodity> mData;
    /***
     * View Type
     */
    enum ITEM_TYPE {
        HEAD,
        NORMAL

    }

    private Context mContext;

    public void addHeaderView(View headerView) {
        mHeadView = headerView;
    }


    /**头部*/
    private View mHeadView;

    public HeadAdapterWrapper(Context context,ShangPinTwoAdapter adapter,List<Commodity> mData) {
        this.mAdapter = adapter;
        this.mData=mData;
        this.mContext = context;
    }

    /**
     * 判断那个类别的View
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // The view type comes from the ordinal of the enum, so HEAD is 0 and NORMAL is 1.
        if (position == 0)
            return ITEM_TYPE.HEAD.ordinal();
        else
            return ITEM_TYPE.NORMAL.ordinal();
    }

    /**
     * 通过 viewType 来判断是头部，还是内容
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // mHeadView must be set by addHeaderView before the header row is created.
       // RecyclerView.ViewHolder rejects a null itemView.
       if (viewType == ITEM_TYPE.HEAD.ordinal()) {
            return new RecyclerView.ViewHolder(mHeadView) {
            };
        } else
           return mAdapter.onCreateViewHolder(parent, viewType);

    }

    /***
     * 绑定View
     * @param holder RecyclerView.ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row needs no binding because its view already holds its content.
        if (position == 0) {

        }else {
            mAdapter.onBindViewHolder((ShangPinTwoAdapter.ViewHolder) holder, position);
        }
    }

    /**
     * Count
     */
    @Override
    public int getItemCount() {
        // The header appears only when there is content. For example, an inner count of 5 gives 6
        // rows, while an inner count of 0 gives 0 rows, so the header is hidden too.
        return mAdapter.getItemCount() == 0 ? mAdapter.getItemCount() : mAdapter.getItemCount() + 1;
    }

}
