/*
 * A vertical group of radio buttons, one for each user that UserManager returns for the permission
 * set in the layout attributes. init builds the buttons in list order with ids 0, 1, 2 and so on,
 * tags each with its user id, checks the first, and only then registers itself as the change
 * listener. A change in selection reports the chosen UserModel to the listener, and a click on any
 * button reports a click. Callers can disable a company, move the selection away from a user id,
 * or select a user by id.
 */
package se.selvabex.ia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.List;

import se.selvabex.ia.R;
import se.selvabex.ia.databinding.ViewSelectCompanyBinding;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

public class SelectCompanyView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * Package-private and may be null; every place that calls it checks for null first.
     */
    OnCompanySelectedListener onCompanySelectedListener;
    /**
     * Passed to UserManager to filter users; it stays 0 unless the layout sets the permission
     * attribute.
     */
    private int permission = 0;
    private ViewSelectCompanyBinding binding;

    public SelectCompanyView(Context context) {
        super(context);
        init(null);
    }

    public SelectCompanyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SelectCompanyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public SelectCompanyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SelectCompanyView, 0, 0);
        try {
            // Reads the permission attribute of the SelectCompanyView styleable. It falls back to 0
            // when the attribute is unset or attrs is null, as it is for views created in code.
            permission = attributes.getInt(R.styleable.SelectCompanyView_permission, 0);
        } finally {
            attributes.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = ViewSelectCompanyBinding.inflate(inflater, this, true);
        setOrientation(VERTICAL);

        List<UserModel> userModels = UserManager.getUsersWithPermission(permission);
        // With more than one user, each label adds the user id through the select_company_label
        // format, so two users of the same company can still be told apart.
        boolean moreThanOneCompany = userModels.size() > 1;
        // Clears any views the layout put into the group before the generated buttons are added.
        binding.companies.removeAllViews();

        // Ids are 0-based list positions, so the first user's button has id 0. The findViewById(0)
        // and check(0) calls below rely on this.
        int id = 0;
        for (UserModel userModel : userModels) {
            RightAlignedRadioButton radioButton = (RightAlignedRadioButton) inflate(getContext(), R.layout.view_company, null);
            String companyName = userModel.getPermissions().getCompanyName();
            if (moreThanOneCompany)
                companyName = getContext().getString(R.string.select_company_label, companyName, userModel.getUserId());
            radioButton.setText(companyName);
            // The tag holds the user id, which lets getUserModel and the tag lookups map a button
            // back to its user.
            radioButton.setTag(userModel.getUserId());
            radioButton.setId(id);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            binding.companies.addView(radioButton, params);
            // Runs on every click, including a click on the already checked button, and is
            // separate from the checked-change callback.
            radioButton.setOnClickListener(view -> {
                if (onCompanySelectedListener != null) onCompanySelectedListener.onCompanyClicked();
            });
            id ++;
        }

        // With a single user there is nothing to choose between, so that button's radio circle is
        // hidden.
        if (binding.companies.getChildCount() == 1)
            ((RightAlignedRadioButton) binding.companies.findViewById(0)).hideRadioButton();
        // The first button is checked before the listener is attached, so this initial selection
        // is not reported.
        binding.companies.check(0);
        binding.companies.setOnCheckedChangeListener(this);
    }

    public UserModel getUserModel() {
        // Needs a checked button: otherwise getCheckedRadioButtonId returns -1, which matches no
        // view.
        int checkedButton = binding.companies.getCheckedRadioButtonId();
        String userId = (String) binding.companies.findViewById(checkedButton).getTag();
        return UserManager.getUserModelWithId(userId);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        radioGroup.check(checkedId);
        if (onCompanySelectedListener != null)
            onCompanySelectedListener.onCompanySelected(getUserModel());
    }

    public void setOnCompanySelectedListener(OnCompanySelectedListener listener) {
        onCompanySelectedListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        binding.companies.setEnabled(enabled);
        // Each button is enabled or disabled on its own, because changing the group's enabled
        // state does not change its children.
        for (int i = 0; i < binding.companies.getChildCount(); i++) {
            binding.companies.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Disables only the first button whose tag equals the id. A null or empty id does nothing, and
     * an id with no match leaves all buttons unchanged.
     */
    public void setCompanyDisabled(String disabledTag) {
        if (TextUtils.isEmpty(disabledTag)) return;
        for (int i = 0; i < binding.companies.getChildCount(); i++) {
            View child = binding.companies.getChildAt(i);
            if (disabledTag.equals(child.getTag())) {
                child.setEnabled(false);
                return;
            }
        }
    }

    public void deselectUserId(String userId) {
        // Acts only when there are at least two buttons, so a single company stays checked.
        if (!TextUtils.isEmpty(userId) && binding.companies.getChildCount() > 1) {
            View button = binding.companies.findViewWithTag(userId);
            // Moves the selection only if this user's button is the checked one, and picks the
            // first other button in list order, even a disabled one. For example, with ids 0, 1
            // and 2, where 0 is checked and belongs to this user, id 1 gets checked.
            if (button != null && binding.companies.getCheckedRadioButtonId() == button.getId()) {
                for (int i = 0; i < binding.companies.getChildCount(); i++) {
                    int id  = binding.companies.getChildAt(i).getId();
                    if (id != button.getId()) {
                        binding.companies.check(id);
                        return;
                    }
                }
            }
        }
    }

    public void selectCompany(String userId) {
        // Does nothing for an empty id, a single button, an unknown id or a button that is already
        // checked, so the listener fires only on a real change.
        if (!TextUtils.isEmpty(userId) && binding.companies.getChildCount() > 1) {
            View button = binding.companies.findViewWithTag(userId);
            if (button != null && binding.companies.getCheckedRadioButtonId() != button.getId())
                binding.companies.check(button.getId());
        }
    }

    public interface OnCompanySelectedListener {
        void onCompanySelected(UserModel userModel);
        void onCompanyClicked();
    }
}
