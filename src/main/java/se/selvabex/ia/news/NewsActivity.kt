/*
 * Shows the news list in a RecyclerView with dividers. onCreate builds the list and the action
 * bar, then loads news through NewsManager off the main thread. The result goes to the adapter,
 * and the shown items are then marked as read. The up button closes the screen.
 */
package se.selvabex.ia.news

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.melsanor.apputils.recyclerview.DividerDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import se.selvabex.ia.AfaActivity
import se.selvabex.ia.R
import se.selvabex.ia.databinding.RecyclerViewActivityBinding
import se.selvabex.ia.network.NewsManager

class NewsActivity : AfaActivity() {
    private lateinit var binding: RecyclerViewActivityBinding
    /**
     * Created in onCreate before fetchNews runs, because the success callback writes to it.
     */
    private lateinit var mAdapter: NewsListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RecyclerViewActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding
            .recyclerView
            .apply {
                layoutManager = LinearLayoutManager(context)
                mAdapter = NewsListAdapter(context)
                addItemDecoration(DividerDecoration(context, DividerDecoration.ViewHolderDividerDelegate()))
                adapter = mAdapter
            }

        with(supportActionBar) {
            this?.title = getString(R.string.news_title)
            this?.setDisplayHomeAsUpEnabled(true)
        }

        fetchNews()
    }

    private fun fetchNews() {
        // Kept in the inherited mSubscriptions. The request runs on the io scheduler, while the
        // progress dialog and both callbacks run on the main thread.
        mSubscriptions.add(
            NewsManager.getNewsList(this@NewsActivity, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { _ ->
                    showProgressDialog()
                }
                .doFinally {
                    // Runs after success or error, so the dialog is hidden in both cases.
                    hideProgressDialog()
                }
                .subscribe(
                    { response ->
                        mAdapter.setItems(response)
                        // Marking comes after setItems, so items are only marked as read once they
                        // have been handed to the adapter.
                        NewsManager.markNewsItemsAsRead(this@NewsActivity, response.newsList)
                    },
                    {
                        // On any error the list stays as it was and only a long toast is shown.
                        Toast.makeText(
                            baseContext,
                            R.string.toast_server_error_user_explination,
                            Toast.LENGTH_LONG)
                        .show()
                    }
                )
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in onCreate arrives here as android.R.id.home.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
