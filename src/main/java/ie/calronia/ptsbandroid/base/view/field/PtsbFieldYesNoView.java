/*
 * A labelled yes/no field built from two radio buttons in a horizontal RadioGroup, with the error
 * line below. The group's checked id is the only store of the answer: getAnswer maps it to TRUE,
 * FALSE or null, and setAnswer writes it.
 */
package ie.calronia.ptsbandroid.base.view.field;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nearform.ptsb.R;

/** A yes/no question under its label (android:hint); the answer is null until one is chosen. */
public class PtsbFieldYesNoView extends PtsbFieldView {

    public interface AnswerChangeListener {
        void onAnswerChange(PtsbFieldYesNoView view, boolean answer);
    }

    private final RadioButton yes;
    private final RadioButton no;
    private final RadioGroup group;
    private AnswerChangeListener answerChangeListener;

    public PtsbFieldYesNoView(Context context) {
        this(context, null);
    }

    public PtsbFieldYesNoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        yes = new RadioButton(context);
        yes.setText(R.string.field_answer_yes);
        // RadioGroup tracks the checked button by id, so each button needs its own generated id.
        yes.setId(generateViewId());
        no = new RadioButton(context);
        no.setText(R.string.field_answer_no);
        no.setId(generateViewId());
        group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        group.addView(yes);
        group.addView(no);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // clearCheck reports -1, which is skipped. The listener therefore hears only real
            // answers, whether they come from a tap or from setAnswer.
            if (checkedId != -1 && answerChangeListener != null) {
                answerChangeListener.onAnswerChange(this, checkedId == yes.getId());
            }
        });
        addView(group);
        addErrorLine();
    }

    public Boolean getAnswer() {
        int checked = group.getCheckedRadioButtonId();
        // Any other id, including -1 for no choice, gives null.
        return checked == yes.getId() ? Boolean.TRUE : checked == no.getId() ? Boolean.FALSE : null;
    }

    /** Checks yes or no (null clears the answer); the change listener hears it. */
    public void setAnswer(Boolean answer) {
        // Clearing is not passed to the listener, because the checked-change handler drops -1.
        if (answer == null) group.clearCheck();
        else group.check(answer ? yes.getId() : no.getId());
    }

    public void setAnswerChangeListener(AnswerChangeListener listener) {
        answerChangeListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        yes.setEnabled(enabled);
        no.setEnabled(enabled);
    }
}
