package se.selvabex.ia.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.apputils.recyclerview.Dividable;
import com.melsanor.apputils.recyclerview.DividerDecoration;

/**
 * Base class for view holders that want to benefit from a cache of the currently bound element. If you don't want to be able to get the currently bound element, use {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} directly.
 *
 * @param <T> The bound element's type.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder implements Dividable {

    /**
     * Null until bind is first called; afterwards holds the element from the latest bind call.
     */
    private T mData;

    public BaseViewHolder(final View itemView) {
        super(itemView);
    }

    public void bind(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * Fixed value, the same for every holder of this type whatever element is bound.
     */
    @Override
    public int getDividerFlags() {
        return DividerDecoration.DIVIDER_ALL;
    }
}
