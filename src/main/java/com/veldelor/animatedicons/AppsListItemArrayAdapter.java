/*
 * RecyclerView adapter that shows one row per AppItem with its name and icon, using the row layout
 * id passed in. Each icon is loaded from the package manager the first time its row is bound and
 * is then kept on the item. A tap on a row's background takes the item at the holder's current
 * adapter position and passes it to the click listener given to the adapter.
 */
package com.veldelor.animatedicons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

class AppsListItemArrayAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    /**
     * The layout must contain views with ids ivIcon, tvTitle and llItemBackground, because the
     * holder looks each one up by id.
     */
    private int listItemLayout;
    /**
     * The list passed in is stored, not copied, so binding and clicks read whatever the caller's
     * list holds at that moment.
     */
    private ArrayList<AppItem> itemList;
    private InterfaceListItemClickListener clickListenerInferface;
    private Context ourContext;

    AppsListItemArrayAdapter(int layoutId, ArrayList<AppItem> itemList, Context ourContext, InterfaceListItemClickListener clickListenerInferface) {
        listItemLayout = layoutId;
        this.itemList = itemList;
        this.ourContext = ourContext;
        this.clickListenerInferface = clickListenerInferface;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(listItemLayout, parent, false);
        // Each holder gets the same list the adapter uses, so a click looks up its item in that
        // list.
        return new MyItemViewHolder(view, itemList, this);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        AppItem item = itemList.get(position);
        MyItemViewHolder holderX = ((MyItemViewHolder)holder);
        Log.v("", "holder.getAdapterPosition() in onBindViewHolder=" + holder.getAdapterPosition());
        holderX.tvTitle.setText(item.getAppName());
        // Icons load on first bind and are cached on the item. With no icon, the image view is
        // cleared, so a recycled row does not keep another app's icon.
        if (item.getIcon() == null){item.setIcon(ourContext);}
        holderX.ivIcon.setImageDrawable(item.getIcon());

    }

    public interface InterfaceListItemClickListener{
        /**
         * Receives the tapped item.
         */
        void listItemClickAction(AppItem li);
    }

    private class MyItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llItemBackground;
        ImageView ivIcon;
        TextView tvTitle;

        MyItemViewHolder(View itemView, final ArrayList<AppItem> itemList, final AppsListItemArrayAdapter adapter) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            llItemBackground = itemView.findViewById(R.id.llItemBackground);
            llItemBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v("", "holder.getAdapterPosition() in MyItemViewHolder=" + MyItemViewHolder.this.getAdapterPosition());
                    // The position is read when the click happens rather than captured at bind
                    // time, so it follows a row that has moved since it was bound.
                    AppItem li = itemList.get(MyItemViewHolder.this.getAdapterPosition());
                    removeAllIconsFromMemory();
                    clickListenerInferface.listItemClickAction(li);
                }

                private void removeAllIconsFromMemory() {
                }

            });
        }
    }
}
