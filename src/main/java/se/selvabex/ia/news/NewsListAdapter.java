/*
 * Fills a RecyclerView with news items from an ApiNewsResponse. setItems turns the response into
 * typed rows, diffs them against the current rows and sends the changes to the view.
 * getItemViewType reads each row's type, createNewViewHolder builds the matching holder, and
 * onBindViewHolder passes a news row's ApiNewsItem to NewsItemVH. Each news row shows a title, an
 * HTML body with clickable links, and a date.
 */
package se.selvabex.ia.news;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.apputils.recyclerview.BaseRecyclerViewAdapter;
import com.melsanor.apputils.recyclerview.DiffUtilComparableCallback;
import com.melsanor.apputils.recyclerview.DividerDecoration;
import com.melsanor.apputils.recyclerview.ViewHolder;

import java.net.URLDecoder;
import java.util.ArrayList;

import se.selvabex.ia.R;
import se.selvabex.ia.databinding.NewsItemBinding;
import se.selvabex.ia.main.BaseViewHolder;
import se.selvabex.ia.main.ListItemBase;
import se.selvabex.ia.main.SpaceViewHolder;
import se.selvabex.ia.network.dto.ApiNewsItem;
import se.selvabex.ia.network.dto.ApiNewsResponse;

import timber.log.Timber;

/**
 * Adapter for the news list.
 */
public class NewsListAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
  // Stores the current dataset for the Recycler View.
  private ArrayList<ListItemBase> mItems = new ArrayList<>();

  NewsListAdapter(Context context) {
    super(context);
  }

  /**
   * Replaces the whole dataset, and DiffUtilComparableCallback matches old rows against new ones,
   * so the view gets separate insert, remove and change events instead of a full refresh.
   */
  public void setItems(ApiNewsResponse newsRsp) {
    ArrayList<ListItemBase> list = new ArrayList<>();
    // An empty response still yields one VIEW_TYPE_EMPTY_LIST row, so the empty-state layout shows instead of
    // a blank list.
    if (newsRsp.getNewsList().isEmpty()) {
      list.add(new ListItemBase(ListItemBase.VIEW_TYPE_EMPTY_LIST));
    } else {
      for (ApiNewsItem newsItem : newsRsp.getNewsList()) {
        // The type must match the case in createNewViewHolder that builds a NewsItemVH.
        list.add(new NewsListItem(ListItemBase.VIEW_TYPE_NEWS_ITEM, newsItem));
      }
    }

    // The diff must be computed while mItems still holds the old rows and dispatched only after
    // the swap, because the dispatched events make RecyclerView query getItemCount and bind the
    // new rows.
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtilComparableCallback(mItems, list));
    mItems = list;
    diffResult.dispatchUpdatesTo(this);
  }

  private ListItemBase getItem(int position) {
    // Returns null for positions outside the list.
    return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
  }

  @Override
  public int getItemViewType(int position) {
    ListItemBase item = getItem(position);

    // A position outside mItems fails at once instead of falling back to some default view type.
    if (item == null) {
      throw new RuntimeException("No item at position " + position);
    }

    return item.getItemType();
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  @Override
  public RecyclerView.ViewHolder createNewViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case ListItemBase.VIEW_TYPE_EMPTY_LIST:
        return new ViewHolder(inflater.inflate(R.layout.news_list_empty, parent, false));
      case ListItemBase.VIEW_TYPE_NEWS_ITEM:
        return new NewsItemVH(NewsItemBinding.inflate(inflater, parent, false));
      default:
        Timber.e("Unknown view type");
        // This should not happen.
        return new SpaceViewHolder(context);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ListItemBase item = getItem(position);

    // Only news rows carry data, so the empty-list holder is left as inflated.
    if (holder instanceof NewsItemVH) {
      if (item instanceof NewsListItem) {
        ((NewsItemVH) holder).bind(((NewsListItem) item).getNewsItem());
      }
    }
  }

  @Override
  public View getClickableView(RecyclerView.ViewHolder holder) {
    return null;
  }

  public class NewsItemVH extends BaseViewHolder<ApiNewsItem> {

    private final NewsItemBinding mContentBinding;

    NewsItemVH(final NewsItemBinding viewDataBinding) {
      super(viewDataBinding.getRoot());
      mContentBinding = viewDataBinding;
      // The movement method makes links in the HTML body clickable, and setting it once here
      // covers every later bind of this recycled holder.
      mContentBinding.newsBody.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getDividerFlags() {
      return DividerDecoration.DIVIDER_BOTTOM;
    }

    @Override
    public void bind(final ApiNewsItem newsItem) {
      super.bind(newsItem);

      mContentBinding.newsTitle.setText(newsItem.getTitle());
      Spanned newsBody = null;
      try {
        // The body is URL-decoded as UTF-8 and then parsed as HTML, so "Hi+%3Cb%3Ethere%3C%2Fb%3E"
        // decodes to "Hi <b>there</b>" and renders with "there" in bold.
        newsBody = Html.fromHtml(URLDecoder.decode(newsItem.getBody(), "UTF-8"));
      } catch (Exception e) {
        // A failure is only logged, so newsBody stays null and the body view is cleared rather
        // than left showing the previous item's text.
        Timber.e(e);
      }
      mContentBinding.newsBody.setText(newsBody);
      mContentBinding.newsDate.setText(newsItem.getDateString());
    }
  }
}
