/*
 * A vertical LinearLayout that inflates the event layout into itself and shows an event's kind as
 * an icon and an occurrence status as a status image plus a row of five dots. Every constructor
 * runs init, which sets the binding that all setters use. setStatus sets the status image and
 * passes the status's dot count to setDotCount. update picks the icon from an EventLog's kind, and
 * setStatusVisible toggles only the status image.
 */
package se.selvabex.ia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import se.selvabex.ia.R;
import se.selvabex.ia.databinding.EventViewBinding;
import se.selvabex.ia.models.OccurrenceStatus;
import se.selvabex.ia.storage.EventLog;
import se.selvabex.ia.utils.UiUtils;

public class EventStateView extends LinearLayout {

    /**
     * Holds the inflated child views; it is assigned in init, which every constructor calls, so it
     * is set before any public method can run.
     */
    private EventViewBinding binding;

    public EventStateView(Context context) {
        super(context);
        init();
    }

    public EventStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EventStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the parent puts the inflated views under this layout rather than in a
        // separate root.
        binding = EventViewBinding.inflate(inflater, this);
        setOrientation(VERTICAL);
    }

    /**
     * Fills dots from the left: for a count n from 1 to 5, the first n dots get the filled
     * drawable and the rest the empty one, so 3 gives filled, filled, filled, empty, empty. A
     * count of 0 hides the whole row, and GONE also frees its space. Any other value, negative or
     * above 5, matches no case and leaves the dots as they were.
     */
    public void setDotCount(int count) {
        switch(count) {
            case 0:
                binding.dots.setVisibility(GONE);
                break;
            case 1:
                binding.dots.setVisibility(VISIBLE);
                binding.dot1.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot2.setBackgroundResource(R.drawable.event_dot);
                binding.dot3.setBackgroundResource(R.drawable.event_dot);
                binding.dot4.setBackgroundResource(R.drawable.event_dot);
                binding.dot5.setBackgroundResource(R.drawable.event_dot);
                break;
            case 2:
                binding.dots.setVisibility(VISIBLE);
                binding.dot1.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot2.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot3.setBackgroundResource(R.drawable.event_dot);
                binding.dot4.setBackgroundResource(R.drawable.event_dot);
                binding.dot5.setBackgroundResource(R.drawable.event_dot);
                break;
            case 3:
                binding.dots.setVisibility(VISIBLE);
                binding.dot1.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot2.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot3.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot4.setBackgroundResource(R.drawable.event_dot);
                binding.dot5.setBackgroundResource(R.drawable.event_dot);
                break;
            case 4:
                binding.dots.setVisibility(VISIBLE);
                binding.dot1.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot2.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot3.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot4.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot5.setBackgroundResource(R.drawable.event_dot);
                break;
            case 5:
                binding.dots.setVisibility(VISIBLE);
                binding.dot1.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot2.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot3.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot4.setBackgroundResource(R.drawable.event_dot_filled);
                binding.dot5.setBackgroundResource(R.drawable.event_dot_filled);
                break;
        }
    }

    public void setStatus(OccurrenceStatus status) {
        // Both the icon and the dot count come from the OccurrenceStatus, so a count outside 0 to
        // 5 leaves the dots unchanged.
        binding.status.setImageResource(status.getStatusIconResource());
        setDotCount(status.getDotCount());
    }

    public void setStatusVisible(boolean visibility) {
        // Only the status image is toggled; the dot row keeps whatever visibility setDotCount gave
        // it.
        UiUtils.setVisibility(binding.status, visibility);
    }

    /**
     * Tests the kinds in the order occurrence, safety observation, checklist and uses the first
     * match. A log item of none of these kinds leaves whatever icon was set before.
     */
    public void update(EventLog logItem) {
        if (logItem.isOccurrence()) {
            binding.icon.setImageResource(R.drawable.ic_occurrence);
        } else if (logItem.isSecurityObservation()) {
            binding.icon.setImageResource(R.drawable.ic_safety_observation);
        } else if (logItem.isChecklist()) {
            binding.icon.setImageResource(R.drawable.ic_checklist);
        }
    }
}
