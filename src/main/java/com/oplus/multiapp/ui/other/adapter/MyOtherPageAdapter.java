/*
 * Feeds a RecyclerView a list of MultiAppInfo entries framed by fixed rows: a caller-supplied
 * header view at position 0, a title row at position 1, one card per entry, and a single foot row
 * at the end. getItemViewType maps each adapter position to one of four negative type codes,
 * onCreateViewHolder picks the layout for that code, and onBindViewHolder fills only the entry
 * cards, setting their card background, status text, icon and enabled state. Entry i sits at
 * adapter position i + 2. setHeaderVidw must be called before the list is laid out, and
 * setOnItemClickListener before any card is tapped.
 */
package com.oplus.multiapp.ui.other.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.cardlist.COUICardListHelper;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.AppFeatureUtil;
import com.oplus.multiapp.utils.IconUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOtherPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Icon opacity for cards that setMultiAppCardHolderState marks as not usable.
     */
    private static final float ALPHA = 0.5f;
    private static final int ITEM_HEADER = -1;
    /**
     * HEADER_COUNT covers the header view and the title row, and FOOT_COUNT is the single foot
     * row; both feed getItemCount and the position arithmetic in getItemViewType and
     * onBindViewHolder.
     */
    private static final int HEADER_COUNT = 2;
    private static final int FOOT_COUNT = 1;
    private static final int ITEM_NON_HEADER = -2;
    private static final int ITEM_TITLE = -3;
    private static final int ITEM_FOOT = -4;
    /**
     * Owned by the adapter: setDatas copies entries into it rather than keeping the caller's list,
     * and it is assigned only here.
     */
    private List<MultiAppInfo> mDatas = new ArrayList<>();
    public OnItemClickListener mItemClickListener;
    private Context mContext;
    /**
     * Supplied through setHeaderVidw and wrapped as-is for position 0; onBindViewHolder never
     * fills the holder built from it.
     */
    private View mHeaderView;

    /**
     * Holds the views of one entry card; it also wraps the header view, which onBindViewHolder
     * never fills.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        View mItemView;
        COUIRoundImageView mImg;
        TextView mTitleContent;
        TextView mStatus;
        ImageView mImage;
        ImageView mDivider;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.icon);
            mTitleContent = itemView.findViewById(R.id.title);
            mStatus = itemView.findViewById(R.id.coui_statusText1);
            mImage = itemView.findViewById(R.id.coui_preference_widget_jump);
            mDivider = itemView.findViewById(R.id.item_divider);
            mItemView = itemView;
        }
    }

    /**
     * Used for the title and foot rows; returning false from drawDivider tells COUIRecyclerView
     * not to draw a divider for them.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements
            COUIRecyclerView.DividerDrawer {
        public HeaderViewHolder(View view) {
            super(view);
        }

        @Override
        public boolean drawDivider() {
            return false;
        }
    }

    public MyOtherPageAdapter(Context context) {
        mContext = context;
    }

    public MultiAppInfo getData(int position) {
        return mDatas.get(position);
    }

    public List<MultiAppInfo> getDatas() {
        return mDatas;
    }

    public int getFootCount() {
        return FOOT_COUNT;
    }

    public int getHeaderCount() {
        return HEADER_COUNT;
    }

    @Override
    public int getItemCount() {
        // Entries plus two header rows plus one foot row, so 3 entries give 6 positions and an
        // empty list still gives 3.
        return mDatas == null ? 0 : mDatas.size() + getFootCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 2 through size + 1 are entries and everything after is the foot; with 3
        // entries, positions 2, 3 and 4 are cards and 5 is the foot.
        if (position == 0) {
            return ITEM_HEADER;
        } else if (position == 1) {
            return ITEM_TITLE;
        } else if (position > 1 && position <= mDatas.size() + getHeaderCount() - 1) {
            return ITEM_NON_HEADER;
        } else {
            return ITEM_FOOT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 @SuppressLint("RecyclerView") final int position) {
        // The upper bound works out to size + 2, so only entry positions are bound and the header,
        // title and foot rows stay as created.
        if (position > 1 && position <
                mDatas.size() + getHeaderCount() + getFootCount() - 1) {

            CardViewHolder holder = (CardViewHolder) viewHolder;
            // Subtracting the two header rows turns the adapter position into a list index, so
            // position 2 reads entry 0.
            MultiAppInfo info = mDatas.get(position - getHeaderCount());

            // card background position: 4 single item, 3 last item, 1 first item
            int showPosition;
            // The single-entry case must be tested first: with one entry, position 2 also equals
            // both the last-card and first-card positions, so a later check would give it the
            // wrong background.
            if (mDatas.size() == 1) {
                holder.mDivider.setVisibility(View.GONE);
                showPosition = 4;
            } else if (position == mDatas.size() + getHeaderCount() - 1) {
                holder.mDivider.setVisibility(View.GONE);
                showPosition = 3;
            } else if (position == getHeaderCount()) {
                holder.mDivider.setVisibility(View.VISIBLE);
                showPosition = 1;
            } else {
                // Middle cards defer to the library helper, which receives the full item count
                // including the header and foot rows.
                showPosition = COUICardListHelper.getPositionInGroup(getItemCount(), position);
                holder.mDivider.setVisibility(View.VISIBLE);
            }
            COUICardListHelper.setItemCardBackground(viewHolder.itemView, showPosition);

            holder.mTitleContent.setText(info.getTitle());
            boolean isOpen = info.isCreated();
            if (isOpen) {
                holder.mStatus.setText(mContext.getResources().getString(R.string.multi_app_open));
            } else {
                holder.mStatus.setText(mContext.getResources().getString(R.string.multi_app_close_I));
            }
            // The icon falls back from the data manager's icon to the icon cache, then to the
            // generic APK drawable when both give null.
            Drawable iconDrawable = MultiAppDataManager.getInstance().getOtherIcon(info.getPackageName());
            if (iconDrawable == null) {
                iconDrawable = IconUtils.getIconFromCache(info.getPackageName());
            }
            if (iconDrawable != null) {
                holder.mImg.setImageDrawable(iconDrawable);
            } else {
                holder.mImg.setImageDrawable(IconUtils.getDrawableForListUse(mContext, mContext.getDrawable(R.mipmap.file_apk_icon)));
            }
            // A card is dimmed and disabled when the minor or family guard check holds, or when
            // isCreated is false and isDisabled is true.
            boolean needShow = true;
            if (!AppFeatureUtil.isInMinorOrFamilyGuard(mContext)) {
                if (!info.isCreated() && info.isDisabled()) {
                    needShow = false;
                }
            } else {
                needShow = false;
            }
            // The listener keeps the adapter position from bind time, header offset included, so
            // the receiver must subtract getHeaderCount() before calling getData.
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v, position);
                }
            });
            setMultiAppCardHolderState(holder, needShow);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_HEADER) {
            // The caller's header view is wrapped directly rather than inflated, so setHeaderVidw
            // must have run before the first layout.
            return new CardViewHolder(mHeaderView);
        } else if (viewType == ITEM_TITLE) {
            View titleView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_title, parent, false);
            return new HeaderViewHolder(titleView);
        } else if (viewType == ITEM_NON_HEADER) {
            View viewItem = LayoutInflater.from(mContext).
                    inflate(R.layout.coui_assignment_in_right_layout, parent, false);
            return new CardViewHolder(viewItem);
        } else {
            View footView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_foot, parent, false);
            return new HeaderViewHolder(footView);
        }
    }

    /**
     * Replaces the contents of the adapter's own list, so later changes to the passed list are not
     * seen here.
     */
    public void setDatas(List<MultiAppInfo> list) {
        mDatas.clear();
        mDatas.addAll(list);
    }

    public void setHeaderVidw(View headerVidw) {
        mHeaderView = headerVidw;
    }

    /**
     * Both branches set every state because holders are recycled and may still carry the previous
     * card's dimmed state.
     */
    private void setMultiAppCardHolderState(CardViewHolder holder, boolean state) {
        holder.mTitleContent.setEnabled(state);
        holder.mStatus.setEnabled(state);
        holder.mItemView.setEnabled(state);
        if (!state) {
            holder.mImg.setAlpha(ALPHA);
        } else {
            holder.mImg.setAlpha(1.0f);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Receives the tapped card view and its adapter position, header rows included.
     */
    public interface OnItemClickListener {
        void onItemClick(View viewItem, int position);
    }
}
