/*
 * List row for one news item; two rows match when the base check passes and their news ids are
 * equal.
 */
package se.selvabex.ia.news

import se.selvabex.ia.main.ListItemBase
import se.selvabex.ia.network.dto.ApiNewsItem

class NewsListItem(viewType: Int, newsItem: ApiNewsItem) : ListItemBase<NewsListItem>(viewType) {
    var newsItem: ApiNewsItem = newsItem

    override fun isSameExtendedItem(other: NewsListItem) =
        super.isSameExtendedItem(other) && newsItem.id == other.newsItem.id
}
