/*
 * Backs a gallery grid of image URIs followed by an AddGridItem tile. The constructor,
 * setImageURIs and add all keep that tile last. Selection is tracked as a set of positions, images
 * load through Glide, and item ids derived from URIs are stored as view tags so recycled views
 * reload only when their item changes. After add and removeAll it calls
 * updateActivityResultValues, so the context must be an ImageGridActivity.
 */
package se.selvabex.ia.imagegallery.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

import se.selvabex.ia.R;

import timber.log.Timber;

public class ImageAdapter extends BaseAdapter {

    private static final float DISABLED_ALPHA = 0.4f;
    private final Context mContext;
    private int mItemHeight = 0;
    private boolean enabled = true;
    private boolean selectionEnabled = false;
    /**
     * Start as MATCH_PARENT until setItemHeight supplies square sizes.
     */
    private AbsListView.LayoutParams mItemViewLayoutParams;
    private FrameLayout.LayoutParams mImageViewLayoutParams;
    private ArrayList<GridItem> items;
    /**
     * Positions, not items, so entries refer to indexes in the current items list.
     */
    private HashSet<Integer> mSelectedItems;

    public ImageAdapter(Context context) {
        mContext = context;
        mItemViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        items = new ArrayList<>();
        items.add(new AddGridItem());
        mSelectedItems = new HashSet<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GridItem getItem(int position) {
        return items.get(position);
    }

    // Returns -2 as an item id for a position that is out of bounds
    @Override
    public long getItemId(int position) {
        if (position >= items.size()) {
            return -2;
        }

        GridItem gridItem = getItem(position);
        if (gridItem instanceof ImageGridItem) {
            return Objects.hash(((ImageGridItem) gridItem).getUri());
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        GridItem gridItem = this.getItem(position);
        // Boxed as Long so it can be compared with the Long stored by setTag below.
        Long id = this.getItemId(position);
        FrameLayout view;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (FrameLayout) inflater.inflate(R.layout.item_image_selectable, container, false);
        } else {
            view = (FrameLayout) convertView;
        }

        ImageView imageView = view.findViewById(R.id.image);
        imageView.setAlpha(enabled ? 1f : DISABLED_ALPHA);

        // Check the height matches our calculated column width
        if (view.getLayoutParams().height != mItemHeight) {
            view.setLayoutParams(mItemViewLayoutParams);
        }

        if (imageView.getLayoutParams().height != mItemHeight) {
            imageView.setLayoutParams(mImageViewLayoutParams);
        }

        boolean checked = mSelectedItems.contains(position);

        if (gridItem instanceof ImageGridItem) {
            // The layout must supply a RecyclingImageView at R.id.image, or this cast fails.
            RecyclingImageView recyclingImageView = (RecyclingImageView) imageView;
            recyclingImageView.setSelectedState(checked);
            recyclingImageView.setSelectableState(selectionEnabled);
            // A new view, or a recycled view that last showed another id, triggers a load. A
            // recycled view with the same id keeps its image.
            if (convertView == null || (convertView.getTag() != null && !convertView.getTag().equals(id))) {
                Glide.with(mContext)
                        .load(((ImageGridItem) gridItem).getUri())
                        .dontAnimate()
                        .into(imageView);
            }
        } else {
            // Cancels any pending load so an image meant for a previous use of this view cannot
            // land on the add tile.
            Glide.with(mContext).clear(imageView);
            RecyclingImageView recyclingImageView = (RecyclingImageView) imageView;
            recyclingImageView.setSelectedState(false);
            recyclingImageView.setSelectableState(false);
            imageView.setImageDrawable(null);
        }

        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setChecked(checked);

        if (selectionEnabled && gridItem.isSelectable()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // Put the item id as a tag to be used to see if the view has changed
        view.setTag(id);

        return view;
    }

    /**
     * Null is treated as an empty list, leaving only the add tile. The selection set is left as it
     * is.
     */
    public void setImageURIs(ArrayList<Uri> imageURIs) {
        if (imageURIs == null) {
            imageURIs = new ArrayList<>();
        }

        items = new ArrayList<>();
        for (Uri uri : imageURIs) {
            items.add(new ImageGridItem(uri));
        }
        items.add(new AddGridItem());
        notifyDataSetChanged();
    }

    public boolean add(Uri uri) {
        if (uri == null) {
            return false;
        }
        Timber.d("Adding URI: " + uri);
        // Inserts just before the last entry so the add tile stays at the end. Null returns false
        // and changes nothing.
        items.add(items.size() - 1, new ImageGridItem(uri));
        notifyDataSetChanged();
        ((ImageGridActivity) mContext).updateActivityResultValues();
        return true;
    }

    /**
     * Sorts the caller's array in place, in descending order. With [1, 3], index 3 is removed
     * before 1. Ascending order would remove 1 first and shift the intended item to index 2, so
     * the item originally at 4 would be removed instead.
     */
    public void removeAll(Integer[] selectedItems) {
        if (selectedItems.length == 0) {
            return;
        }
        // Sort
        Arrays.sort(selectedItems, Collections.reverseOrder());
        for (int i = 0; i < selectedItems.length; i++) {
            Timber.d("removing index: " + selectedItems[i]);
            items.remove((int) selectedItems[i]);
        }
        notifyDataSetChanged();
        ((ImageGridActivity) mContext).updateActivityResultValues();
    }

    public void resetSelectedItems() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean setSelectedItem(int position) {
        boolean positionSelectable = false;
        // Rejects the last position, the add tile, but notifies in both cases.
        if (position != getCount() - 1) {
            mSelectedItems.add(new Integer(position));
            positionSelectable = true;
        }

        notifyDataSetChanged();
        return positionSelectable;
    }

    public void removeSelectedItem(int position) {
        if (mSelectedItems.contains(new Integer(position))) {
            mSelectedItems.remove(new Integer(position));
            notifyDataSetChanged();
        }
    }

    /**
     * Builds square params of the new size. getView compares heights against them to decide
     * whether a view's params need replacing.
     */
    public void setItemHeight(int height) {
        if (height == mItemHeight) {
            return;
        }

        mItemHeight = height;

        mItemViewLayoutParams = new AbsListView.LayoutParams(mItemHeight, mItemHeight);
        mImageViewLayoutParams = new FrameLayout.LayoutParams(mItemHeight, mItemHeight);
        notifyDataSetChanged();
    }

    public ArrayList<Uri> getImageURIs() {
        ArrayList<Uri> uris = new ArrayList<>();

        for (GridItem item : items) {
            if (item instanceof ImageGridItem) {
                uris.add(((ImageGridItem) item).getUri());
            }
        }

        return uris;
    }

    @Override
    public boolean hasStableIds() {
        // Valid because getItemId derives image ids from the URI rather than the position.
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the add tile follows the enabled flag; image tiles stay clickable.
        Object o = getItem(position);
        if (o instanceof AddGridItem) {
            return enabled;
        }
        return true;
    }

    /**
     * Does not notify, so the dimmed alpha appears only when views are next bound.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        // Redraws only on an actual change, since check box visibility depends on this flag.
        boolean prevSelectionEnabled = this.selectionEnabled;
        this.selectionEnabled = selectionEnabled;

        if (prevSelectionEnabled != selectionEnabled) {
            notifyDataSetChanged();
        }
    }
}
