/*
 * Shows an array of offers in a vertical staggered grid, with one OfferItemView card per position.
 * setAdsData swaps the array and rebinds; setNumberOfColumns changes the span count on the same
 * layout manager.
 */
package com.weltaren.view.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.OfferItemView;

/**
 * The offer wall's staggered grid: one OfferItemView per offer.
 */
public class WeltarenRecyclerViewStaggeredGridView extends RecyclerView {

	/**
	 * Starts as an empty array, so the adapter reports zero items before any data arrives.
	 */
	private WeltarenOffer[] mOffers = new WeltarenOffer[0];
	private final StaggeredGridLayoutManager mLayoutManager;

	public WeltarenRecyclerViewStaggeredGridView(Context context, int numberOfColumns) {
		super(context);
		mLayoutManager = new StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL);
		setLayoutManager(mLayoutManager);
		setAdapter(new Adapter<ViewHolder>() {
			@Override
			public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// The empty braces make a subclass, because RecyclerView declares ViewHolder
				// abstract.
				return new ViewHolder(new OfferItemView(parent.getContext())) {};
			}

			@Override
			public void onBindViewHolder(ViewHolder holder, int position) {
				((OfferItemView) holder.itemView).setOffer(mOffers[position]);
			}

			@Override
			public int getItemCount() {
				return mOffers.length;
			}
		});
	}

	public void setAdsData(WeltarenOffer[] offers) {
		// Keeps the caller's array itself; it must not be null, since getItemCount reads its
		// length.
		mOffers = offers;
		getAdapter().notifyDataSetChanged();
	}

	public void setNumberOfColumns(int numberOfColumns) {
		mLayoutManager.setSpanCount(numberOfColumns);
	}
}
