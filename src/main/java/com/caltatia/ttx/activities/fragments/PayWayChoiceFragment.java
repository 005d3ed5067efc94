/*
 * Shows the payment types added by the caller as a LinearListView backed by a PayWayChoiceAdapter,
 * and tracks which one the user picks. A tap marks that position as checked in the adapter and
 * reports its pay type to the listener, if one is set. getCheckedPayType reads the same checked
 * item. setBackgroundResource uses the view built in onCreateView, so it needs that method to have
 * run first.
 */
package com.caltatia.ttx.activities.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvanix.framework.context.BasicSupportFragment;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.PayWayChoiceAdapter;

public class PayWayChoiceFragment extends BasicSupportFragment implements LinearListView.OnItemClickListener {

    private LinearListView mListView;
    private PayWayChoiceAdapter adapter;
    private OnPayWayChangedListener mOnPayWayChangedListener;
    private View content;

    public enum PayType{
        Balance,
        Wechat,
        Ali,
    }

    public PayWayChoiceFragment(){
        super();
        // Created in the constructor, so addPayType, setMoney and disableBalancePay work on the
        // adapter even before the view exists.
        adapter=new PayWayChoiceAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching it to the container, and kept so that setBackgroundResource
        // can reach it later.
        this.content=inflater.inflate(R.layout.fragment_pay_way, container, false);
        mListView=(LinearListView)this.content.findViewById(R.id.mListView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        return this.content;
    }

    public void addPayType(PayWayChoiceAdapter.Item item){
        adapter.add(item);
    }

    public void setOnPayWayChangedListener(OnPayWayChangedListener onPayWayChangedListener){
        this.mOnPayWayChangedListener=onPayWayChangedListener;
    }

    public void setBackgroundResource(int resid){
        this.content.setBackgroundResource(resid);
    }

    public void onItemClick(LinearListView parent, View view, int position, long id) {
        // The checked index is set before the listener is called, so the listener receives the pay
        // type of the item just tapped.
        adapter.setCheckedIndex(position);
        if(mOnPayWayChangedListener!=null){
            mOnPayWayChangedListener.onPayWayChanged(adapter.getCheckedItem().payType);
        }
    }

    public void disableBalancePay(){
        adapter.disableBalancePay();
    }

    public void setMoney(float money){
        adapter.setMoney(money);
    }

    public PayType getCheckedPayType(){
        return adapter.getCheckedItem().payType;
    }

    /**
     * Receives the pay type chosen on each tap.
     */
    public interface OnPayWayChangedListener{
        public void onPayWayChanged(PayType payType);
    }
}
