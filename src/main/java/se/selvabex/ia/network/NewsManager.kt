package se.selvabex.ia.network

import android.content.Context

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import se.selvabex.ia.network.dto.ApiNewsItem
import se.selvabex.ia.network.dto.ApiNewsResponse
import se.selvabex.ia.user.SharedPreferencesWrapper

object NewsManager {

    private var mNewsObservable: Observable<ApiNewsResponse>? = null
    private var mNewsCache: ApiNewsResponse? = null

    @JvmStatic
    fun getNewsList(context: Context, forceReload: Boolean): Single<ApiNewsResponse> =
            synchronized(this) {
                // Concurrent callers share one in-flight request instead of each starting their
                // own.
                if (mNewsObservable == null) {
                    mNewsObservable = createNewsObservable(context, forceReload).toObservable().share()
                }
                // Clearing on terminate means the next call builds a new request, which may be
                // served from mNewsCache.
                mNewsObservable!!.doOnTerminate {
                    synchronized(this) {
                        mNewsObservable = null
                    }
                }.lastOrError()
            }

    @JvmStatic
    fun createNewsObservable(context: Context, forceReload: Boolean): Single<ApiNewsResponse> =
            mNewsCache?.takeIf { !forceReload }?.let { Single.just(it) } ?: ApiService.getNewsListFromApi(context)
                    .doOnSuccess { mNewsCache = it }

    @JvmStatic
    fun getUnreadMessageCount(context: Context, forceReload: Boolean): Single<Int> {
        return getNewsList(context, forceReload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { newsRsp ->
                    val readNewsIds = SharedPreferencesWrapper.getReadNewsIds(context) ?: setOf()
                    val messages = newsRsp.newsList.map { item -> item.id.toString() }
                    val unreadMessages = messages.filter { id -> !readNewsIds.contains(id) }
                    Single.just(unreadMessages.size)
                }
    }

    @JvmStatic
    fun markNewsItemsAsRead(context: Context, items: List<ApiNewsItem>) {
        // Duplicate ids collapse into a single entry before being stored.
        val ids = items.map{it.id.toString()}.toSet()
        SharedPreferencesWrapper.setReadNewsIds(context, ids)
    }
}
