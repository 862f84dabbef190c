/*
 * Binds each VIP plan to a card that shows its name and its price in yuan, styled by the plan's
 * selected flag. A tap sets that flag on the tapped plan, clears it on all others, redraws the
 * whole list, then passes the chosen plan to the owning VIPDetailActivity through setPayPrice. The
 * list is kept by reference, and its flags are the only record of the choice.
 */
package com.renvavel.fzsw.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.mine.VIPDetailActivity;
import com.renvavel.fzsw.bean.VipChargeBean;

import java.util.List;

/**
 * The VIP plans; choosing one marks it alone and prices it on the screen.
 */
public class VipChargeListAdapter extends RecyclerView.Adapter<VipChargeListAdapter.ViewHolder> {
    private final VIPDetailActivity activity;
    private final List<VipChargeBean> list;

    public VipChargeListAdapter(VIPDetailActivity activity, List<VipChargeBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vip_charge_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VipChargeBean bean = list.get(position);
        holder.tvName.setText(bean.getCommodityName());
        // For example, a price of 30 shows as 30元.
        holder.tvPrice.setText(bean.getPrice() + "元");
        holder.itemView.setSelected(bean.isSelected());
        holder.itemView.setBackgroundResource(bean.isSelected()
                ? R.drawable.bg_corner_pay_btn_selected : R.drawable.bg_corner_pay_btn_unselect);
        // A selected card gets white text on the selected background; the others get color_33 on
        // the unselected one.
        int color = activity.getResources().getColor(bean.isSelected() ? R.color.white : R.color.color_33);
        holder.tvName.setTextColor(color);
        holder.tvPrice.setTextColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, because the holder may
                // have moved; NO_POSITION means the item is being removed, so the tap is ignored.
                int chosen = holder.getAdapterPosition();
                if (chosen == RecyclerView.NO_POSITION) {
                    return;
                }
                // Exactly one plan ends up selected: tapping position 2 of 4 leaves the flags
                // false, false, true, false.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(i == chosen);
                }
                // A full refresh, so the card that lost its selection is restyled too.
                notifyDataSetChanged();
                activity.setPayPrice(list.get(chosen));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_commodityName);
            tvPrice = itemView.findViewById(R.id.tv_commodityPrice);
        }
    }
}
