/*
 * Shows one row per SkuDetails in the supplied list, putting its price on the button label and its
 * description below it, and hands a click on a row to the OnSkuSelectedListener with that row's
 * SkuDetails. The list is kept in a field rather than given to ArrayAdapter, so getCount and
 * getView both read that field.
 */
package com.ixvolix.subtle.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvolix.subtle.wallpaper.billing.SkuDetails;

import java.util.List;

public class DonateAdapter extends ArrayAdapter<SkuDetails> {

    private Context context;
    private int layoutRes;
    private List<SkuDetails> skuList;
    private OnSkuSelectedListener listener;

    public DonateAdapter(Context context, int layoutRes, List<SkuDetails> skuList, OnSkuSelectedListener listener) {
        // No list goes to super, so ArrayAdapter's own storage stays empty and the getCount
        // override is what makes any rows appear.
        super(context, layoutRes);
        this.layoutRes = layoutRes;
        this.skuList = skuList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // A recycled row is reused as is; inflation happens only when none is offered.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutRes, container, false);
        }
        final SkuDetails sku = skuList.get(position);
        if (sku != null) {
            ((TextView)view.findViewById(R.id.donate_button)).setText(sku.getPrice());
            ((TextView)view.findViewById(R.id.donate_subtext)).setText(sku.getDescription());
            view.setVisibility(View.VISIBLE);
        } else {
            // Hiding a null entry keeps a recycled row from showing the text of an earlier
            // product.
            view.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSkuSelected(sku);
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return skuList.size();
    }

    public interface OnSkuSelectedListener {
        public void onSkuSelected(SkuDetails skuDetails);
    }
}
