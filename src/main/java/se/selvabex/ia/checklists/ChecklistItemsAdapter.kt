/*
 * Turns a flat list of ChecklistItem objects into RecyclerView rows, adding section, group and
 * information headers above a question row wherever those values change. setData builds the row
 * list, getItemViewType hands each row's type to onCreateViewHolder, and onBindViewHolder casts
 * the row to match its holder. Question rows write radio answers straight into the shared
 * ChecklistItem objects and open AddChecklistItemDescriptionActivity for comments, images and
 * actions. The adapter-wide actions and isCameraEnabled flags are copied into each question holder
 * on bind, while itemsEnabled is read only when setData runs.
 */
package se.selvabex.ia.checklists

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsanor.apputils.recyclerview.ViewHolder

import java.io.Serializable

import se.selvabex.ia.AddChecklistItemDescriptionActivity
import se.selvabex.ia.R
import se.selvabex.ia.databinding.ChecklistItemBinding
import se.selvabex.ia.models.ChecklistItem
import se.selvabex.ia.utils.UiUtils

import timber.log.Timber

/**
 * Row type codes: each Item subclass passes one to its constructor and onCreateViewHolder switches
 * on them, so the four values must stay distinct.
 */
private const val TYPE_GROUP_HEADER = 0
private const val TYPE_QUESTION = 1
private const val TYPE_SECTION_HEADER = 2
private const val TYPE_INFORMATION = 3

class ChecklistItemsAdapter(private val activity: ChecklistActivity) :
    RecyclerView.Adapter<ChecklistItemsAdapter.ChecklistItemViewHolder>() {
    /**
     * Filled only by setData. Question rows hold the caller's ChecklistItem objects, so answers
     * chosen here change those same objects.
     */
    private val data = mutableListOf<Item>()
    /**
     * Assigning this directly does not rebind visible rows; setHasActions assigns and then
     * refreshes them.
     */
    var actions = false

    /**
     * Read only while setData builds Question rows, so a change takes effect only on the next
     * setData call.
     */
    var itemsEnabled = true
    var isCameraEnabled = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The type value is what getItemViewType returns for the row.
     */
    sealed class Item(val type: Int) {
        class SectionHeader(val text: String) : Item(TYPE_SECTION_HEADER)
        class GroupHeader(val text: String) : Item(TYPE_GROUP_HEADER)
        class Information(val text: String) : Item(TYPE_INFORMATION)
        class Question(
            val checklistItem: ChecklistItem,
            val isModifiable: Boolean
        ) : Item(TYPE_QUESTION)
    }

    /**
     * Sealed, so the when in onBindViewHolder lists each holder kind.
     */
    sealed class ChecklistItemViewHolder(view: View) : ViewHolder(view) {
        class SectionHeaderViewHolder(view: View) : ChecklistItemViewHolder(view) {
            private val header: TextView = itemView.findViewById(R.id.big_header_label)

            fun bind(item: Item.SectionHeader) {
                header.text = item.text
            }
        }

        class HeaderItemViewHolder(view: View) : ChecklistItemViewHolder(view) {
            private val header: TextView = itemView.findViewById(R.id.medium_header_label)

            fun bind(item: Item.GroupHeader) {
                header.text = item.text
            }
        }

        class InformationViewHolder(view: View) : ChecklistItemViewHolder(view) {
            private val header: TextView = itemView.findViewById(R.id.small_label_header)

            fun bind(item: Item.Information) {
                header.text = item.text
            }
        }

        class QuestionViewHolder(
            private val binding: ChecklistItemBinding,
            private val activity: ChecklistActivity
        ) : ChecklistItemViewHolder(binding.root) {

            /**
             * Copies of the values given to the last bind; the click handlers read them at click
             * time.
             */
            private var actions = false
            private var isCameraEnabled = false
            private lateinit var checklistItem: ChecklistItem
            private var isModifiable = false

            /**
             * Listeners are attached once per holder; they read the current fields, so they follow
             * whatever item the holder was last bound to. isModifiable is overwritten by every
             * bind.
             */
            init {
                isModifiable = true
                binding.wrench.setOnClickListener(::onCommentWrenchClicked)
                binding.addCommentBtn.setOnClickListener(::onCommentBtnClicked)
            }

            fun bind(item: Item.Question, actions: Boolean, isCameraEnabled: Boolean) {
                this.actions = actions
                this.isCameraEnabled = isCameraEnabled
                checklistItem = item.checklistItem
                isModifiable = item.isModifiable

                // A non-blank number is combined with the question through question_number_format;
                // a null or blank number shows the question text alone.
                binding.textView1.text =
                    checklistItem.number?.takeIf { it.isNotBlank() }?.let {
                        binding.textView1.context.getString(
                            R.string.question_number_format,
                            checklistItem.number,
                            checklistItem.question
                        )
                    } ?: checklistItem.question

                // Read-only items get the question text and all answer controls disabled.
                UiUtils.setEnabled(
                    isModifiable,
                    binding.textView1,
                    binding.checklistAnswerGroup,
                    binding.radioBtnYes,
                    binding.radioBtnNo,
                    binding.radioBtnNa
                )
                toggleItemHasExtraInfoButton()

                binding.checklistAnswerGroup.run {
                    setOnCheckedChangeListener(null) // To avoid triggering the listener when setting checked.
                    // NOTSET passes -1, which clears any selection left over from the row this
                    // holder showed before.
                    check(
                        when (checklistItem.answer) {
                            ChecklistItem.ChecklistAnswer.NA -> binding.radioBtnNa.id
                            ChecklistItem.ChecklistAnswer.NO -> binding.radioBtnNo.id
                            ChecklistItem.ChecklistAnswer.YES -> binding.radioBtnYes.id
                            ChecklistItem.ChecklistAnswer.NOTSET -> -1
                        }
                    )

                    // Attached after check, so only user taps write an answer. The answer is
                    // written into the ChecklistItem without notifying the adapter, and taps on a
                    // holder with no position are ignored.
                    setOnCheckedChangeListener { _, checkedId ->
                        if (adapterPosition == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
                        when (checkedId) {
                            R.id.radio_btn_na -> checklistItem.answer = ChecklistItem.ChecklistAnswer.NA
                            R.id.radio_btn_no -> checklistItem.answer = ChecklistItem.ChecklistAnswer.NO
                            R.id.radio_btn_yes -> checklistItem.answer = ChecklistItem.ChecklistAnswer.YES
                        }
                    }
                }
            }

            /**
             * Without camera, only the comment state picks the icon; with camera, the comment and
             * image states together pick one of four icons. Example: camera on, comment "x",
             * imageURIs null gives icon_comment_text_only. hasImages checks only for null, so an
             * empty list still counts as having images.
             */
            private fun toggleItemHasExtraInfoButton() {
                val hasComment = !checklistItem.comment.isNullOrEmpty()
                val hasImages = checklistItem.imageURIs != null
                val hasAction = !checklistItem.actionSuggestion.isNullOrEmpty()

                if (!isCameraEnabled && hasComment)
                    binding.addCommentBtn.setBackgroundResource(R.drawable.icon_comment_on)
                else if (!isCameraEnabled && !hasComment)
                    binding.addCommentBtn.setBackgroundResource(R.drawable.icon_comment_off)
                else if (hasComment && hasImages)
                    binding.addCommentBtn.setBackgroundResource(R.drawable.icon_comment_photo_on)
                else if (hasComment)
                    binding.addCommentBtn.setBackgroundResource(R.drawable.icon_comment_text_only)
                else if (hasImages)
                    binding.addCommentBtn.setBackgroundResource(R.drawable.icon_comment_photo_only)
                else
                    binding.addCommentBtn.setBackgroundResource(R.drawable.icon_comment_photo_off)

                // A green wrench marks an item that has an action suggestion.
                if (hasAction)
                    binding.wrench.setImageResource(R.drawable.wrench_green)
                else
                    binding.wrench.setImageResource(R.drawable.wrench)

                // The wrench appears only when the adapter has actions turned on.
                UiUtils.setVisibility(binding.wrench, actions)
                // Read-only items keep the button enabled only when a comment or images exist to
                // view.
                binding.addCommentBtn.isEnabled = isModifiable || hasComment || hasImages
            }

            /**
             * The wrench opens the same screen as the comment button.
             */
            private fun onCommentWrenchClicked(v: View) {
                onCommentBtnClicked(v)
            }

            /**
             * Sends the item's id, action state and camera flag; comment and image extras are
             * added only when they are non-null.
             */
            private fun onCommentBtnClicked(v: View) {
                val intent = Intent(activity, AddChecklistItemDescriptionActivity::class.java).apply {
                    putExtra("STATEVAR_QUESTIONID", checklistItem.questionId)
                    putExtra("STATEVAR_ACTION_OK", actions)
                    putExtra("STATEVAR_ACTION_COMPLETED", checklistItem.actionCompleted)
                    putExtra("STATEVAR_IS_CAMERA_ENABLED", isCameraEnabled)
                    putExtra("STATEVAR_ACTION_SUGGESTION", checklistItem.actionSuggestion)
                }

                if (checklistItem.comment != null) {
                    intent.putExtra("STATEVAR_DESCRIPTION", checklistItem.comment)
                    Timber.d("sending: %s", checklistItem.comment)
                }

                if (checklistItem.imageURIs != null) {
                    // The cast throws ClassCastException at runtime if the list object is not
                    // Serializable.
                    intent.putExtra("EXTRA_ARRAYLIST_OF_URIS", checklistItem.imageURIs as Serializable)
                }

                // Only modifiable items ask for a result (INTENT_ACTION_ADD_DESCRIPTION). Read-only
                // items open the screen with EXTRA_IS_MODIFIABLE set to false and return nothing.
                if (isModifiable) {
                    activity.startActivityForResult(intent, ChecklistActivity.INTENT_ACTION_ADD_DESCRIPTION)
                } else {
                    intent.putExtra(EXTRA_IS_MODIFIABLE, false)
                    activity.startActivity(intent)
                }
            }
        }
    }

    /**
     * A view type other than the four constants throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChecklistItemViewHolder {
        return when (viewType) {
            TYPE_GROUP_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.medium_header, parent, false)

                ChecklistItemViewHolder.HeaderItemViewHolder(view)
            }
            TYPE_SECTION_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.big_header, parent, false)

                ChecklistItemViewHolder.SectionHeaderViewHolder(view)
            }
            TYPE_QUESTION -> {
                ChecklistItemViewHolder.QuestionViewHolder(
                    ChecklistItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    activity
                )
            }
            TYPE_INFORMATION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.small_header, parent, false)

                ChecklistItemViewHolder.InformationViewHolder(view)
            }
            else -> throw IllegalStateException("Unexpected view type")
        }
    }

    /**
     * The casts rely on getItemViewType and onCreateViewHolder pairing each row type with its
     * holder.
     */
    override fun onBindViewHolder(holder: ChecklistItemViewHolder, position: Int) {
        when (holder) {
            is ChecklistItemViewHolder.SectionHeaderViewHolder -> holder.bind(data[position] as Item.SectionHeader)
            is ChecklistItemViewHolder.HeaderItemViewHolder -> holder.bind(data[position] as Item.GroupHeader)
            is ChecklistItemViewHolder.InformationViewHolder -> holder.bind(data[position] as Item.Information)
            is ChecklistItemViewHolder.QuestionViewHolder -> holder.bind(
                data[position] as Item.Question,
                actions,
                isCameraEnabled
            )
        }
    }

    override fun getItemViewType(position: Int) = data[position].type

    /**
     * Refreshes every row so question holders receive the new flag.
     */
    fun setHasActions(hasActions: Boolean) {
        actions = hasActions
        notifyDataSetChanged()
    }

    /**
     * A header is added only when its value differs from the previous item's value. Example:
     * sections A, A, B give header A, q1, q2, header B, q3. Sections A, B, A give three headers
     * because only the neighbouring item is compared. Section and information headers must also be
     * non-blank, while a group header needs only to differ from the previous group.
     */
    fun setData(checklistItems: List<ChecklistItem>) {
        data.clear()
        var previousItem: ChecklistItem? = null
        checklistItems.forEach { currentItem ->
            currentItem.questionSection?.takeIf { it.isNotBlank() && it != previousItem?.questionSection }
                ?.let {
                    data.add(Item.SectionHeader(it))
                }

            currentItem.group?.takeIf { it != previousItem?.group }
                ?.let {
                    data.add(Item.GroupHeader(it))
                }

            currentItem.questionInformation?.takeIf { it.isNotBlank() && it != previousItem?.questionInformation }
                ?.let {
                    data.add(Item.Information(it))
                }

            // Every question gets the itemsEnabled value current at this call.
            data.add(Item.Question(currentItem, itemsEnabled))

            previousItem = currentItem
        }
        notifyDataSetChanged()
    }

    /**
     * Overwrites every answer with NA, including answers already given, and rebinds all rows.
     */
    fun checkAllQuestions() {
        data.forEach {
            if (it is Item.Question) it.checklistItem.answer = ChecklistItem.ChecklistAnswer.NA
        }
        notifyDataSetChanged()
    }

    /**
     * Refreshes only the first question row whose questionId matches; nothing happens if none
     * matches.
     */
    fun notifyChecklistItemChanged(checklistItem: ChecklistItem) {
        data.forEachIndexed { index, item ->
            if (item is Item.Question && item.checklistItem.questionId == checklistItem.questionId) {
                notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Returns an adapter position that counts header rows, not an index into the list given to
     * setData. Example: header, q1 answered, q2 unset gives 2. Returns -1 when every question has
     * an answer.
     */
    fun getIndexOfItemWithoutAnswer(): Int {
        data.forEachIndexed { index, item ->
            if (item is Item.Question && item.checklistItem.answer == ChecklistItem.ChecklistAnswer.NOTSET)
                return index
        }
        return -1
    }

    override fun getItemCount() = data.size

    companion object {
        /**
         * Put on the intent only when opening the screen for a read-only item.
         */
        const val EXTRA_IS_MODIFIABLE = "EXTRA_IS_MODIFIABLE"
    }
}
