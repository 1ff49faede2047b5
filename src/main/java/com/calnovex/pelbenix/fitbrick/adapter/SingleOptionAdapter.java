/*
 * Single-choice list of text options that shows a check image on the chosen one. The constructor
 * builds one OptionItem per option, marks the one at the given position as checked, and picks the
 * check drawable from the theme style id. setSingleChecked moves the check and notifies only the
 * old and new rows, so only those two rebind. getOptionItem returns an option's text by index.
 */
package com.calnovex.pelbenix.fitbrick.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovex.pelbenix.fitbrick.R;

public class SingleOptionAdapter extends RecyclerAdapter<SingleOptionAdapter.ViewHolder, SingleOptionAdapter.OptionItem> {

    /**
     * Index of the checked row; a value outside the list, such as -1, means nothing is checked,
     * which isValidPos handles.
     */
    private int mPosition;
    private int imageResource;

    public SingleOptionAdapter(Context context, OnItemRecyclerClickListener onItemRecyclerClickListener, String[] options, int position, int themeId) {
        super(context, onItemRecyclerClickListener);
        mPosition = position;
        switchImageResourceByThemeId(themeId);
        // A null array gives an empty list, and a position outside 0 to length-1 leaves every
        // option unchecked.
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                mValues.add(new OptionItem(options[i], i == position));
            }
        }
    }

    private void switchImageResourceByThemeId(int themeId) {
        // Cases compare against theme style resource ids, and any theme not listed falls back to
        // the blue check.
        switch (themeId) {
            case R.style.AppBlueTheme:
                imageResource = R.drawable.image_check_blue;
                break;
            case R.style.AppOrangeTheme:
                imageResource = R.drawable.image_check_pink;
                break;
            case R.style.AppPinkTheme:
                imageResource = R.drawable.image_check_pink;
                break;
            case R.style.AppGreenTheme:
                imageResource = R.drawable.image_check_green;
                break;
            case R.style.AppYellowTheme:
                imageResource = R.drawable.image_check_yellow;
                break;
            case R.style.AppCoffeeTheme:
                imageResource = R.drawable.image_check_coffee;
                break;
            case R.style.AppBlackTheme:
                imageResource = R.drawable.image_check_black;
                break;
            default:
                imageResource = R.drawable.image_check_blue;
                break;
        }
    }

    @Override
    public SingleOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_single_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleOptionAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OptionItem item = getItem(position);
        holder.text.setText(item.text);
        holder.image.setImageResource(imageResource);
        // INVISIBLE keeps the image's space, so the row layout stays the same whether or not it is
        // checked.
        holder.image.setVisibility(item.isChecked ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Example: with options {"kg","lb"} and position 0, setSingleChecked(1) unchecks row 0, checks
     * row 1 and sets mPosition to 1; the current or an invalid index changes nothing.
     */
    public void setSingleChecked(int position) {
        if (!isValidPos(position)) return;
        if (position != mPosition) {
            if (isValidPos(mPosition)) {
                OptionItem item = getItem(mPosition);
                item.setChecked(false);
                notifyItemChanged(mPosition);
            }
            OptionItem item = getItem(position);
            item.setChecked(true);
            notifyItemChanged(position);
            mPosition = position;
        }
    }

    public String getOptionItem(int i) {
        // No bounds check is made; an index out of range makes List.get throw
        // IndexOutOfBoundsException.
        return getItem(i).text;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView text;
        public final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.unit_text);
            image = itemView.findViewById(R.id.unit_check);
        }
    }

    class OptionItem extends Item {

        /**
         * isChecked decides the check image's visibility on bind.
         */
        boolean isChecked;
        String text;

        public OptionItem(String text, boolean isChecked) {
            this.text = text;
            this.isChecked = isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

}
