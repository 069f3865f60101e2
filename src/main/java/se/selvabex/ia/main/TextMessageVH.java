/*
 * Wraps a single TextView as a RecyclerView row; bind sets its text, and DividerDecoration is told
 * to draw no dividers for it.
 */
package se.selvabex.ia.main;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.apputils.recyclerview.DividerDecoration;

public class TextMessageVH extends RecyclerView.ViewHolder implements DividerDecoration.DividerDelegate {

    private final TextView mTextView;

    /**
     * The passed view is the item view itself, so bind writes straight into the row.
     */
    public TextMessageVH(TextView view) {
        super(view);
        mTextView = view;
    }

    public void bind(String messageText) {
        mTextView.setText(messageText);
    }

    @Override
    public int getDividerFlags(final RecyclerView.ViewHolder viewHolder) {
        return DividerDecoration.DIVIDER_NONE;
    }
}
