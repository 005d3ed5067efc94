/*
 * Binds a list of Commodity objects into RecyclerView cells inflated from item_shangpin_gezi,
 * showing the name, two prices formatted as yuan and a cover image loaded through Glide. Each bind
 * stores the bound Commodity in the cell's tag, as a map under the key "data", and the click
 * handler reads it back from there to hand to the registered OnRecyclerViewItemClickListener. The
 * listener is looked up on each click, so it can be set before or after binding; while it is null,
 * clicks do nothing.
 */
package com.caltatia.ttx.shangcheng;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Commodity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShangPinGeZiAdapter extends RecyclerView.Adapter<ShangPinGeZiAdapter.ViewHolder> implements View.OnClickListener{
    private Context mContext;
    //定义列表子项的数据集合
    private List<Commodity> mDatas;
    /**
     * Read at click time rather than at bind time, so replacing it also affects cells that are
     * already bound.
     */
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener = null;
    //创建视图项的内部类ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {
        //定义子项包含的控件变量
        ImageView mCommodityLogoImageView;
        TextView mCommodityNameTextView;
        TextView mPriceTextView;
        TextView mYuanjiaTextView;

        public ViewHolder(View view) {
            super(view);
            //根据定义的布局文件id,创建子项的控件对象
            mCommodityLogoImageView = (ImageView) view.findViewById(R.id.iv);
            mCommodityNameTextView=(TextView)view.findViewById(R.id.tv_name);
            mPriceTextView=(TextView)view.findViewById(R.id.tv_money);
            mYuanjiaTextView=(TextView)view.findViewById(R.id.tv_yuanjia);
        }
    }

    //构造函数，参数分别是上下文，列表子项的数据集合
    public ShangPinGeZiAdapter(Context context, List<Commodity> data) {
        mContext = context;
        mDatas = data;
    }

    //获取视图项目总数
    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor, so that list must not
        // be null, and changes to it appear only after the adapter is notified.
        return mDatas.size();
    }

    //根据定义的布局文件(子项的)，创建视图项holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shangpin_gezi, parent, false);
        return new ViewHolder(view);
    }

    //给视图项目赋值
    @Override
    public void onBindViewHolder(ShangPinGeZiAdapter.ViewHolder holder, int position) {

        // Guards against a position past the end of the list; such a cell keeps whatever its
        // recycled holder showed before.
        if(position<mDatas.size()){

            holder.mCommodityNameTextView.setText(mDatas.get(position).name);
            // Locale.CHINA keeps a dot as the decimal separator and %.2f rounds to two places, so
            // 12.5 shows as ￥12.50; the same format is used for originalPrice on the next line.
            holder.mPriceTextView.setText(String.format(Locale.CHINA,"￥%.2f", mDatas.get(position).cashAmount));
            holder.mYuanjiaTextView.setText(String.format(Locale.CHINA,"￥%.2f", mDatas.get(position).originalPrice));
            // The application context is handed to Glide so the load follows the application's
            // lifecycle, not mContext's; ic_default_2 shows while loading and when the load fails.
            Glide.with(mContext.getApplicationContext())
                    .load(mDatas.get(position).coverImage)
                    .error(R.drawable.ic_default_2)
                    .placeholder(R.drawable.ic_default_2)
                    .into(holder.mCommodityLogoImageView);

            //监听列表项
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //被单击之后，调用单击的监听方法onItemClick()
                    if (mOnRecyclerViewItemClickListener != null) {
                        // The Commodity comes from the view's tag rather than from position, so a
                        // click reports whatever item was last bound to this recycled cell.
                        mOnRecyclerViewItemClickListener.onItemClick((Commodity) ((HashMap) v.getTag()).get("data"));
                    }
                }
            });


            //通过setTag()方法向列表项目添加单击参数信息
            Map<String, Object> map = new HashMap<>();
            map.put("data", mDatas.get(position));
            // The tag is replaced on every bind, which keeps the click handler in step with the
            // item the cell now shows.
            holder.itemView.setTag(map);

        }


    }


    //单击要处理的方法：定义RecyclerView的子项item单击监听接口，同时添加子项点击事件处理的方法
    public interface OnRecyclerViewItemClickListener {
        //列表项目单击事件发生时，执行该方法。
        void onItemClick(Commodity data);
    }


    @Override
    public void onClick(View v) {
        //被单击之后，调用单击的监听方法onItemClick()。
        if (mOnRecyclerViewItemClickListener != null) {
            // Uses the same tag lookup as the per-cell handler, so the view passed in must carry
            // the map tag set in onBindViewHolder.
            mOnRecyclerViewItemClickListener.onItemClick((Commodity) ((HashMap) v.getTag()).get("data"));
        }
    }

    //条目单击事件处理的方法：用于处理外部调用传入单击事件处理类的对象
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnRecyclerViewItemClickListener = listener;
    }
}
