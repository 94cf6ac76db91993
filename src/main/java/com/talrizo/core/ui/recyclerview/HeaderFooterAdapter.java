/*
 * Wraps another RecyclerView adapter so the list shows one fixed header view at position 0 and one
 * fixed footer view at the last position, with the wrapped adapter's rows in between, shifted by
 * one. Item count, view types and binding all subtract one from the position before delegating.
 * Every created holder, header and footer included, is wrapped in a DecorViewHolder that carries
 * the full-span flag. When the wrapped adapter is a ViewHolderAdapter, its click and long-click
 * listeners are attached during binding and receive item indexes rather than adapter positions.
 */
package com.talrizo.core.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

class HeaderFooterAdapter extends RecyclerView.Adapter {

    /**
     * Reserved view types for the two fixed rows. The wrapped adapter must not return either value
     * from getItemViewType, or its rows would be created as the header or footer.
     */
    final int headerViewType = 1073741722;
    final int footerViewType = 1073741721;

    RecyclerView.Adapter<ViewHolder> wrappedAdapter;
    ViewGroup headerView;
    ViewGroup footerView;
    boolean isFullSpan;

    /**
     * Each holder is created on first request and reused afterwards, so header and footer each
     * keep a single holder around their one view.
     */
    ViewHolder headerHolder;
    ViewHolder footerHolder;

    public HeaderFooterAdapter(RecyclerView.Adapter<ViewHolder> adapter, ViewGroup headerView, ViewGroup footerView, boolean isFullSpan) {
        this.wrappedAdapter = adapter;
        this.headerView = headerView;
        this.footerView = footerView;
        this.isFullSpan = isFullSpan;
    }


    private ViewHolder getHeaderHolder(ViewGroup parent) {
        ViewHolder holder = headerHolder;
        if(holder==null) {
            holder = headerHolder = new ViewHolder(headerView) {
            };
        }
        // A view can have only one parent, so the shared view is removed from wherever it was last
        // attached before RecyclerView adds it again.
        if (headerView.getParent() != null) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        return holder;
    }

    private ViewHolder getFooterHolder(ViewGroup parent) {
        ViewHolder holder = footerHolder;
        if(holder==null) {
            holder = footerHolder = new ViewHolder(footerView) {
            };
        }
        if (footerView.getParent() != null) {
            ((ViewGroup) footerView.getParent()).removeView(footerView);
        }
        return holder;
    }

    public ViewHolder createDecoratedViewHolder(final ViewGroup parent, int viewType) {
        ViewHolder holder;
        if(viewType==headerViewType) {
            holder = getHeaderHolder(parent);
        } else if(viewType==footerViewType) {
            holder = getFooterHolder(parent);
        } else {
            // In a layout editor preview, an empty placeholder row is created instead of calling
            // the wrapped adapter.
            if (parent.isInEditMode()) {
                holder = new ViewHolder(new View(parent.getContext()));
            } else {
                holder = this.wrappedAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        return new DecorViewHolder<ViewHolder>(holder, this.isFullSpan);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createDecoratedViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are supplied as they are and have nothing to bind.
        if (position == 0 || position == this.getItemCount()-1) {
            return;
        }


        // Adapter position 1 is wrapped item 0. With three wrapped items the count is five:
        // positions 1 to 3 map to items 0 to 2, and position 4 is the footer.
        final int itemPosition = position - 1;

        ViewHolder actualHolder = null;
        // Unwraps the DecorViewHolder so the wrapped adapter binds the holder it created itself.
        if (holder instanceof DecorViewHolder) {
            actualHolder = ((DecorViewHolder) holder).innerHolder;
        } else {
            actualHolder = (ViewHolder) holder;
        }

        if(this.wrappedAdapter instanceof ViewHolderAdapter) {
            final ViewHolderAdapter adapter = (ViewHolderAdapter)this.wrappedAdapter;
            if(adapter.itemClickListener!=null) {
                // Listeners read the holder's current adapter position when clicked, so they match
                // the row now shown in this holder.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        // A holder that is being removed or is waiting for layout has no position.
                        // Ignoring the click avoids passing an index of -2 to the listener.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        int currentPosition = adapterPosition - 1;
                        adapter.itemClickListener.onItemClick(currentPosition, adapter.getItem(currentPosition), holder.itemView);
                    }
                });
            }
            if(adapter.itemLongClickListener!=null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return false;
                        }
                        int currentPosition = adapterPosition - 1;
                        return adapter.itemLongClickListener.onItemLongClick(currentPosition, adapter.getItem(currentPosition), holder.itemView);
                    }
                });
            }
        }

        this.wrappedAdapter.onBindViewHolder(actualHolder, itemPosition);
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return this.headerViewType;
        } else if(position == this.getItemCount()-1) {
            return this.footerViewType;
        }
        // Middle rows take the wrapped adapter's type for the matching item index.
        return this.wrappedAdapter.getItemViewType(position-1);
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are always counted, so header and footer show even when there is no
        // wrapped adapter or it is empty.
        int count = 2;
        if(this.wrappedAdapter!=null) {
            count+=this.wrappedAdapter.getItemCount();
        }
        return count;
    }
}
