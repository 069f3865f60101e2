/*
 * Supplies a fixed-height blank row for a RecyclerView. The item view is a Space that spans the
 * full width at a given height, taken by default from the listSpaceSize dimension. It tells
 * DividerDecoration to draw no dividers around it.
 */
package se.selvabex.ia.main;

import android.content.Context;
import android.view.ViewGroup;

import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.apputils.recyclerview.DividerDecoration;

import se.selvabex.ia.R;

public class SpaceViewHolder extends RecyclerView.ViewHolder implements DividerDecoration.DividerDelegate {

    public SpaceViewHolder(Context context) {
        // getDimension returns float pixels and the cast truncates them, so 12.75 becomes 12.
        this(context, (int) context.getResources().getDimension(R.dimen.listSpaceSize));
    }

    public SpaceViewHolder(Context context, int height) {
        super(new Space(context));
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        );
        itemView.setLayoutParams(lp);
    }

    @Override
    public int getDividerFlags(final RecyclerView.ViewHolder viewHolder) {
        return DividerDecoration.DIVIDER_NONE;
    }
}
