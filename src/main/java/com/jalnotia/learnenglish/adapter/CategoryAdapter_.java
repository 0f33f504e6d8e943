/*
 * Binds category entries to recycled card views in a RecyclerView. onCreateViewHolder inflates a
 * card, and its ViewHolder looks up the child views once. onBindViewHolder then colors the card
 * through updateColor, fills in the title, translation, image and stars, and sets the click
 * callback for that position. The entries list is held by reference and can be swapped through
 * setData, and updateColor writes each bound entry's color type back into it.
 */
package com.jalnotia.learnenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotia.learnenglish.MainActivity;
import com.jalnotia.learnenglish.R;
import com.jalnotia.learnenglish.common.Def;
import com.jalnotia.learnenglish.entry.CategoryEntry;
import com.jalnotia.learnenglish.object.OnClickItem;

import java.util.ArrayList;

public class CategoryAdapter_ extends RecyclerView.Adapter<CategoryAdapter_.ViewHolder> {
    /**
     * Backing list, shared by reference with whoever passed it in; getItemCount and every bind
     * read it directly.
     */
    ArrayList<CategoryEntry> entries;
    private final Context mContext;
    OnClickItem onclickItem;

    public CategoryAdapter_(Context mContext, ArrayList<CategoryEntry> entries, OnClickItem onclickItem) {
        this.mContext = mContext;
        this.entries = entries;
        this.onclickItem = onclickItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the card gets its layout params, but not attached, since
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryAdapter_.ViewHolder holder, int position) {
        // Holders are recycled, so each bind must reset everything the previous item set; every
        // color branch and every star case below writes all the views it owns.
        updateColor(position, holder);

        CategoryEntry entry = entries.get(position);
        holder.tvTitle.setText(entry.getTitle());
        // An empty translation falls back to the title; a null translation throws in equals.
        holder.tvTranslate.setText(!entry.getTranslate().equals("") ? entry.getTranslate() : entry.getTitle());

        String urlImage = "http://203.0.113.10/generalgkfgkhjfkfkjgkfjgkgjkeiei/imagetopic/ic_" + entry.getThumbnai() + ".png";

        // The remote image path is built from the thumbnail name, and MainActivity.displayImage
        // loads it into this holder's image view, which may still show the previous item's image
        // until loading finishes.
        MainActivity.displayImage(urlImage, holder.imgCategory);

        // Each case sets all five stars, so a recycled card that showed 5 stars and is rebound to
        // a 2-star entry shows exactly two; ratings outside 1 to 5 show none.
        switch (entry.getStar()) {
            case 1:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 2:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 3:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 4:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
            case 5:
                holder.imgStar1.setImageResource(R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(R.drawable.ic_star_on);
                break;
            default:
                holder.imgStar1.setImageResource(R.drawable.ic_star_off);
                holder.imgStar2.setImageResource(R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(R.drawable.ic_star_off);
                break;
        }

        // The listener is replaced on each bind and passes the position captured at bind time to
        // the callback.
        holder.lnCategory.setOnClickListener(view -> onclickItem.startOnClickItem(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Caches the card's child views when the holder is created, so binding does not call
     * findViewById again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lnCategory;
        TextView tvTitle;
        TextView tvTranslate;
        LinearLayout bgCategory;
        View viewVertical;
        ImageView imgCategory;
        ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;

        public ViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        public void initViews() {
            lnCategory = itemView.findViewById(R.id.item_general);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTranslate = itemView.findViewById(R.id.tv_translate);
            imgCategory = itemView.findViewById(R.id.img_category);
            bgCategory = itemView.findViewById(R.id.bg_category);
            viewVertical = itemView.findViewById(R.id.view_vertical);
            imgStar1 = itemView.findViewById(R.id.img_star1);
            imgStar2 = itemView.findViewById(R.id.img_star2);
            imgStar3 = itemView.findViewById(R.id.img_star3);
            imgStar4 = itemView.findViewById(R.id.img_star4);
            imgStar5 = itemView.findViewById(R.id.img_star5);
        }
    }

    /**
     * A null list is ignored and the old one is kept; no change is announced, so the caller must
     * notify the adapter for the screen to update.
     */
    public void setData(ArrayList<CategoryEntry> entries) {
        if (entries != null) {
            this.entries = entries;
        }
    }

    /**
     * Picks one of four color sets by position modulo 4, e.g. position 9 gives 9 % 4 = 1, the
     * second set. The choice is stored in the entry too, so if items move, an entry's color type
     * follows its new position on the next bind.
     */
    private void updateColor(int position, ViewHolder holder) {
        if (position % 4 == 0) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.item_title_1));
            holder.bgCategory.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_1));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_1));
            entries.get(position).setTypeItemColor(Def.TYPE_ITEM_COLOR_1);
        } else if (position % 4 == 1) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.item_title_2));
            holder.bgCategory.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_2));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_2));
            entries.get(position).setTypeItemColor(Def.TYPE_ITEM_COLOR_2);
        } else if (position % 4 == 2) {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.item_title_3));
            holder.bgCategory.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_3));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_3));
            entries.get(position).setTypeItemColor(Def.TYPE_ITEM_COLOR_3);
        } else {
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.item_title_4));
            holder.bgCategory.setBackgroundColor(mContext.getResources().getColor(R.color.item_background_4));
            holder.viewVertical.setBackgroundColor(mContext.getResources().getColor(R.color.item_view_vertical_4));
            entries.get(position).setTypeItemColor(Def.TYPE_ITEM_COLOR_4);
        }
    }
}
