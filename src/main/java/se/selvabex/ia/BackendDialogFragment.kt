/*
 * Shows a dialog for choosing which backend URL the app talks to: Production, Test or a
 * user-entered Custom address. The choice lives only in SharedPreferencesWrapper; the dialog
 * writes it when a row is tapped or a custom URL is confirmed. The adapter reads the stored value
 * again on every row render to decide each row's shown URL and checkbox. The row click handler and
 * the custom edit dialog both write the same stored value.
 */
package se.selvabex.ia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import com.melsanor.apputils.common.ui.Views
import se.selvabex.ia.databinding.BackendItemBinding
import se.selvabex.ia.user.SharedPreferencesWrapper

class BackendDialogFragment : DialogFragment() {
    class BackendEnv(val name: String, val baseUrl: String)

    private var backendEnvList = ArrayList<BackendEnv>()
    private lateinit var backendAdapter : BackendEnvAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)

        // Row order here is the adapter position order. Custom's empty baseUrl is what keeps a tap
        // on it from overwriting the stored URL.
        backendEnvList = arrayListOf(
            BackendEnv("Production", BACKEND_PRODUCTION),
            BackendEnv("Test", BACKEND_TEST),
            BackendEnv("Custom", ""))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AppCompatDialog {
        val listView = ListView(context)

        backendAdapter = BackendEnvAdapter()
        listView.adapter = backendAdapter
        listView.setOnItemClickListener { parent, _, position, _ ->
            with(parent) {
                // Every visible child is walked so that exactly the tapped row ends up checked and
                // all others unchecked, without waiting for a redraw.
                for (i in 0 until childCount) {
                    val checkbox: CheckBox = getChildAt(i).findViewById(R.id.backend_chkbox)
                    if (position == i) {
                        checkbox.isChecked = true
                        val env = listView.adapter.getItem(position) as BackendEnv
                        // The choice is saved the moment a row is tapped. The OK button only
                        // dismisses the dialog. The Custom row has no URL of its own: the one
                        // entered through its edit button is kept.
                        if (env.baseUrl.isNotEmpty()) {
                            SharedPreferencesWrapper.setBackend(this@BackendDialogFragment.context, env.baseUrl)
                        }
                    } else {
                        checkbox.isChecked = false
                    }
                }
            }
        }

        return AlertDialog.Builder(requireContext())
            .setView(listView)
            .setPositiveButton(R.string.dialog_confirmation_neutral_ok) { _, _-> dismiss() }
            .create()
    }

    private inner class BackendEnvAdapter : BaseAdapter() {
        override fun getCount(): Int = backendEnvList.size
        override fun getItem(position: Int): Any = backendEnvList[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val env = backendEnvList[position]
            // The binding is stored in the row view's tag, so a recycled convertView reuses its
            // inflated views instead of inflating again.
            var binding = convertView?.tag as? BackendItemBinding

            if (binding == null) {
                binding = BackendItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            }

            val result = checkNotNull(binding).root
            result.tag = binding

            var env_url = env.baseUrl
            if (env.name == "Custom") {
                val userProvidedIp = SharedPreferencesWrapper.getBackend(context)
                env_url = when (userProvidedIp) {
                    BACKEND_PRODUCTION, BACKEND_TEST -> {
                        "http://"
                    }
                    else -> {
                        userProvidedIp ?: "http://"
                    }
                }
            }
            binding.backendName.text = env.name
            binding.backendUrl.text = env_url
            // A row is checked only when its shown URL equals the stored backend, so at most the
            // matching preset or Custom is checked.
            binding.backendChkbox.isChecked = (SharedPreferencesWrapper.getBackend(context) == env_url)

            // The edit button exists on Custom only, since the other rows have fixed URLs.
            binding.backendUrlCustomEdit.visibility =
                if (env.name == "Custom")
                    View.VISIBLE
                else View.GONE

            binding.backendUrlCustomEdit.setOnClickListener { _ ->
                val editText = EditText(binding.backendUrlCustomEdit.context)
                editText.setText(env_url)

                AlertDialog.Builder(binding.backendUrlCustomEdit.context)
                    .setView(editText)
                    .setPositiveButton(R.string.dialog_confirmation_neutral_ok) { _, _->
                        val newBackendUrl = editText.text.toString()
                        // Any confirmed text is stored as-is as the new backend, replacing
                        // whichever preset was selected.
                        SharedPreferencesWrapper.setBackend(binding.backendUrlCustomEdit.context, newBackendUrl)

                        // Redraws all rows so that Custom shows the new URL and the checkmark
                        // moves to it.
                        backendAdapter.notifyDataSetChanged()
                    }
                    .show()

                // Focus and the soft keyboard let the user start typing at once.
                editText.requestFocus()
                Views.showSoftInputMethod(editText)
            }

            return result
        }
    }

    companion object {
        const val TAG = "BackendDialogFragment"

        const val BACKEND_PRODUCTION = "https://app.backend.example/PreventionIA/IA/api/8/"
        const val BACKEND_TEST = "https://app.bat.backend.example/PreventionIA/IA/api/8/"

        fun newInstance(): BackendDialogFragment = BackendDialogFragment()
    }
}
