/*
 * Shows search matches as a flat list of MultiAppInfo cards with no header or foot rows, so
 * adapter position equals list index. onBindViewHolder sets each card's background from its place
 * in the group and highlights the matched part of the title using the entry's start and end
 * indexes. It also picks an icon through a three-step fallback and dims cards that cannot be used.
 * setDatas copies results into the adapter's own list, and setOnItemClickListener must be called
 * before any card is tapped.
 */
package com.oplus.multiapp.ui.other.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coui.appcompat.cardlist.COUICardListHelper;
import com.coui.appcompat.contextutil.COUIContextUtil;
import com.coui.appcompat.imageview.COUIRoundImageView;
import com.coui.appcompat.preference.COUICustomListSelectedLinearLayout;
import com.oplus.multiapp.MultiAppInfo;
import com.oplus.multiapp.R;
import com.oplus.multiapp.data.MultiAppDataManager;
import com.oplus.multiapp.utils.AppFeatureUtil;
import com.oplus.multiapp.utils.IconUtils;

import java.util.ArrayList;
import java.util.List;

public class MySearchResultAdapter extends RecyclerView.Adapter<MySearchResultAdapter.CardViewHolder> {

    /**
     * Icon opacity for cards that setMultiAppCardHolderState marks as not usable.
     */
    private static final float ALPHA = 0.5f;
    private List<MultiAppInfo> mDatas = new ArrayList<>();
    private Context mContext;
    public OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View viewItem, int position);
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        View mItemView;
        COUIRoundImageView mImg;
        TextView mTitleContent;
        TextView mStatus;
        ImageView mImage;
        ImageView mDivider;
        /**
         * The card's outer preference layout, disabled along with the other views for unusable
         * cards.
         */
        COUICustomListSelectedLinearLayout mCOUICustomListSelectedLinearLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.icon);
            mTitleContent = itemView.findViewById(R.id.title);
            mStatus = itemView.findViewById(R.id.coui_statusText1);
            mImage = itemView.findViewById(R.id.coui_preference_widget_jump);
            mCOUICustomListSelectedLinearLayout = itemView.findViewById(R.id.coui_preference);
            mDivider = itemView.findViewById(R.id.item_divider);
            mItemView = itemView;
        }
    }

    public MySearchResultAdapter(Context context) {
        mContext = context;
    }

    public MultiAppInfo getData(int position) {
        return mDatas.get(position);
    }

    public List<MultiAppInfo> getDatas() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        // One card per result with no extra rows, so positions index mDatas directly.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Copies the results into the adapter's own list, so later changes to the passed list are not
     * seen here.
     */
    public void setDatas(List<MultiAppInfo> list) {
        mDatas.clear();
        mDatas.addAll(list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder,
                                 @SuppressLint("RecyclerView") final int position) {
        // Only the final card hides its divider: with 3 results, positions 0 and 1 show it and
        // position 2 does not.
        if (position == mDatas.size() - 1) {
            holder.mDivider.setVisibility(View.GONE);
        } else {
            holder.mDivider.setVisibility(View.VISIBLE);
        }
        MultiAppInfo info = mDatas.get(position);
        // The helper receives the total count, here equal to the result count, and chooses the
        // card background for this position.
        int showPosition = COUICardListHelper.getPositionInGroup(getItemCount(), position);
        COUICardListHelper.setItemCardBackground(holder.itemView, showPosition);
        holder.mTitleContent.setText(info.getTitle());
        boolean isOpen = info.isCreated();
        if (isOpen) {
            holder.mStatus.setText(mContext.getResources().getString(R.string.multi_app_open));
        } else {
            holder.mStatus.setText(mContext.getResources().getString(R.string.multi_app_close_I));
        }
        int start = info.getStartIndex();
        int end = info.getEndIndex();
        String titleText = info.getTitle();
        SpannableString spannableString = new SpannableString(titleText);
        // The span colours characters from start up to end, exclusive, and the range check skips
        // it when the indexes fall outside the title. On a four-letter title, start 0 and end 2
        // colour the first two letters, while end 6 leaves the title plain.
        if (start >= 0 && start <= end && end <= spannableString.length()) {
            spannableString.setSpan(
                    new ForegroundColorSpan(COUIContextUtil.getAttrColor(mContext, R.attr.search_match_highlight_color)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Replaces the plain title set above with the highlighted one; the status text below is
        // likewise set a second time.
        holder.mTitleContent.setText(spannableString);
        holder.mStatus.setText(isOpen ? mContext.getResources().getString(R.string.multi_app_open) :
                mContext.getResources().getString(R.string.multi_app_close_I));
        // The icon falls back from the data manager's icon to the icon cache, then to the generic
        // APK drawable.
        Drawable iconDrawable = MultiAppDataManager.getInstance().getOtherIcon(info.getPackageName());
        if (iconDrawable == null) {
            iconDrawable = IconUtils.getIconFromCache(info.getPackageName());
        }
        if (iconDrawable != null) {
            holder.mImg.setImageDrawable(iconDrawable);
        } else {
            holder.mImg.setImageDrawable(IconUtils.getDrawableForListUse(mContext, mContext.getDrawable(R.mipmap.file_apk_icon)));
        }
        // A card is disabled when the minor or family guard check holds, or when isCreated is
        // false and isDisabled is true.
        boolean needShow = true;
        if (!AppFeatureUtil.isInMinorOrFamilyGuard(mContext)) {
            if (!info.isCreated() && info.isDisabled()) {
                needShow = false;
            }
        } else {
            needShow = false;
        }
        setMultiAppCardHolderState(holder, needShow);
        // The captured position is the list index itself, so the receiver can pass it straight to
        // getData.
        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.coui_assignment_in_right_layout, parent, false);
        return new CardViewHolder(view);
    }

    /**
     * Both branches set every state because holders are recycled and may still carry the previous
     * card's dimmed state.
     */
    private void setMultiAppCardHolderState(CardViewHolder holder, boolean state) {
        holder.mTitleContent.setEnabled(state);
        holder.mStatus.setEnabled(state);
        holder.mItemView.setEnabled(state);
        holder.mCOUICustomListSelectedLinearLayout.setEnabled(state);
        if (!state) {
            holder.mImg.setAlpha(ALPHA);
        } else {
            holder.mImg.setAlpha(1.0f);
        }
    }
}
