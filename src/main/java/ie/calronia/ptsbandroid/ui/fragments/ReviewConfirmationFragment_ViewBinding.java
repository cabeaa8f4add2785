/*
 * Connects a ReviewConfirmationFragment to its layout. The constructor fills fifty view fields by
 * id and sets click handlers that each call one of the fragment's methods; unbind clears them in
 * the same groups. The binding keeps its own reference to each clickable view, because unbind
 * nulls the fragment's fields before it removes the listeners. The fragment's fields are only
 * valid between this constructor and unbind.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

/**
 * Binds the review screen's views and its seven buttons by view id, as ButterKnife generates it.
 * Each string names the field or method it serves.
 */
public class ReviewConfirmationFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from the constructor until unbind; unbind reads null here as a repeated call.
     */
    private ReviewConfirmationFragment target;
    /**
     * The clickable views are held here so that unbind can remove their listeners after the
     * fragment's matching fields are already null. viewInfoButton is this binding's only handle on
     * info_button, which fills no field.
     */
    private View viewBtnAction;
    private View viewBtnConfirm;
    private View viewBtnCancel;
    private View viewBtnEdit;
    private View viewBtnDone;
    private View viewBtnTransferFlowContinue;
    private View viewInfoButton;

    public ReviewConfirmationFragment_ViewBinding(ReviewConfirmationFragment target, View source) {
        this.target = target;
        // Scratch slot reused for each clickable view: it is looked up once, cast into the field,
        // stored, then given its listener.
        View view;
        // Every lookup throws if the id is absent from source or the view has another type, so a
        // layout that no longer matches the fragment fails as soon as it binds.
        target.mSvRoot = Utils.findRequiredViewAsType(source, R.id.sv_root, "field 'mSvRoot'", ScrollView.class);
        // Eleven title and value rows are paired by their suffix number, so row n's title and
        // value share the same n.
        target.mTvTitleRow1 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_1, "field 'mTvTitleRow1'", TextView.class);
        target.mTvTitleRow2 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_2, "field 'mTvTitleRow2'", TextView.class);
        target.mTvTitleRow3 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_3, "field 'mTvTitleRow3'", TextView.class);
        target.mTvTitleRow4 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_4, "field 'mTvTitleRow4'", TextView.class);
        target.mTvTitleRow5 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_5, "field 'mTvTitleRow5'", TextView.class);
        target.mTvTitleRow6 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_6, "field 'mTvTitleRow6'", TextView.class);
        target.mTvTitleRow7 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_7, "field 'mTvTitleRow7'", TextView.class);
        target.mTvTitleRow8 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_8, "field 'mTvTitleRow8'", TextView.class);
        target.mTvTitleRow9 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_9, "field 'mTvTitleRow9'", TextView.class);
        target.mTvTitleRow10 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_10, "field 'mTvTitleRow10'", TextView.class);
        target.mTvTitleRow11 = Utils.findRequiredViewAsType(source, R.id.tv_title_row_11, "field 'mTvTitleRow11'", TextView.class);
        target.mTvValueRow1 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_1, "field 'mTvValueRow1'", TextView.class);
        target.mTvValueRow2 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_2, "field 'mTvValueRow2'", TextView.class);
        target.mTvValueRow3 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_3, "field 'mTvValueRow3'", TextView.class);
        target.mTvValueRow4 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_4, "field 'mTvValueRow4'", TextView.class);
        target.mTvValueRow5 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_5, "field 'mTvValueRow5'", TextView.class);
        target.mTvValueRow6 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_6, "field 'mTvValueRow6'", TextView.class);
        target.mTvValueRow7 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_7, "field 'mTvValueRow7'", TextView.class);
        target.mTvValueRow8 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_8, "field 'mTvValueRow8'", TextView.class);
        target.mTvValueRow9 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_9, "field 'mTvValueRow9'", TextView.class);
        target.mTvValueRow10 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_10, "field 'mTvValueRow10'", TextView.class);
        target.mTvValueRow11 = Utils.findRequiredViewAsType(source, R.id.tv_value_row_11, "field 'mTvValueRow11'", TextView.class);
        target.mTvConfTitle = Utils.findRequiredViewAsType(source, R.id.tv_conf_title, "field 'mTvConfTitle'", TextView.class);
        target.mTvBody = Utils.findRequiredViewAsType(source, R.id.tv_body, "field 'mTvBody'", TextView.class);
        target.mFlInformationBox = Utils.findRequiredViewAsType(source, R.id.fl_information_box, "field 'mFlInformationBox'", FrameLayout.class);
        target.mTvAlertMessage = Utils.findRequiredViewAsType(source, R.id.tv_alert_message, "field 'mTvAlertMessage'", TextView.class);
        // findRequiredViewAsType accepts the layout's view when it is of the named class or a
        // subclass, so ViewGroup here takes any container type.
        target.mContainer2Fa = Utils.findRequiredViewAsType(source, R.id.container_2fa, "field 'mContainer2Fa'", ViewGroup.class);
        target.mEt2FaCode = Utils.findRequiredViewAsType(source, R.id.et_2fa_code, "field 'mEt2FaCode'", EditText.class);
        target.mVgTopUpMessage = Utils.findRequiredViewAsType(source, R.id.vg_top_up_message, "field 'mVgTopUpMessage'", ViewGroup.class);
        target.mRl2FaCode = Utils.findRequiredViewAsType(source, R.id.rl_2fa_code, "field 'mRl2FaCode'", RelativeLayout.class);
        target.mContainerStatus = Utils.findRequiredViewAsType(source, R.id.container_status, "field 'mContainerStatus'", FrameLayout.class);
        target.mContainerFailed = Utils.findRequiredViewAsType(source, R.id.container_failed, "field 'mContainerFailed'", RelativeLayout.class);
        target.mContainerSuccessful = Utils.findRequiredViewAsType(source, R.id.container_successful, "field 'mContainerSuccessful'", RelativeLayout.class);
        target.mContainerFooter = Utils.findRequiredViewAsType(source, R.id.container_footer, "field 'mContainerFooter'", FrameLayout.class);
        target.mContainerActionButton = Utils.findRequiredViewAsType(source, R.id.container_action_button, "field 'mContainerActionButton'", FrameLayout.class);
        target.mTvBtnAction = Utils.findRequiredViewAsType(source, R.id.tv_btn_action, "field 'mTvBtnAction'", TextView.class);
        // findRequiredView comes first, then castView. The plain View gets the listener and is
        // kept, while the same view cast to RelativeLayout goes to the field; a type mismatch
        // throws from castView.
        view = Utils.findRequiredView(source, R.id.btn_action, "field 'mBtnAction' and method 'buttonReviewClick'");
        target.mBtnAction = Utils.castView(view, R.id.btn_action, "field 'mBtnAction'", RelativeLayout.class);
        viewBtnAction = view;
        // Debounced, so a second tap that arrives before the re-enable posted to the main thread
        // has run is ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // target here is the captured constructor parameter, not the field, so it still
                // points at the fragment after unbind sets the field to null.
                target.buttonReviewClick();
            }
        });
        // Each remaining button repeats this sequence of lookup, cast, store and listener with its
        // own id and handler.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'confirmButtonClick'");
        target.mBtnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'", RelativeLayout.class);
        viewBtnConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.confirmButtonClick();
            }
        });
        // The continue button is bound before its label. The order between these lookups does not
        // matter, since each one reads source by id alone.
        view = Utils.findRequiredView(source, R.id.btn_transfer_flow_continue, "field 'mBtnTransferFlowContinue' and method 'buttonConfirmPaymentClicked'");
        target.mBtnTransferFlowContinue = Utils.castView(view, R.id.btn_transfer_flow_continue, "field 'mBtnTransferFlowContinue'", RelativeLayout.class);
        viewBtnTransferFlowContinue = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonConfirmPaymentClicked();
            }
        });
        // A label, not a button: it only fills a field, so it gets no listener and unbind just
        // nulls it.
        target.mTvTransferFlowContinue = Utils.findRequiredViewAsType(source, R.id.tv_btn_transfer_flow_continue, "field 'mTvTransferFlowContinue'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'buttonCancelClick'");
        target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", RelativeLayout.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_edit, "field 'mBtnEdit' and method 'buttonEditClick'");
        target.mBtnEdit = Utils.castView(view, R.id.btn_edit, "field 'mBtnEdit'", RelativeLayout.class);
        viewBtnEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonEditClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_done, "field 'mBtnDone' and method 'buttonDoneClick'");
        target.mBtnDone = Utils.castView(view, R.id.btn_done, "field 'mBtnDone'", RelativeLayout.class);
        viewBtnDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.buttonDoneClick();
            }
        });
        // Field names and ids need not match, as here. The string only feeds the exception message
        // when a lookup fails.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.mobile_top_up_loading_view, "field 'mProgressBar'", ProgressBar.class);
        target.mVisaLogoContainer = Utils.findRequiredViewAsType(source, R.id.visa_logo_container, "field 'mVisaLogoContainer'", RelativeLayout.class);
        // tv_btn_done fills mTvSuccessTitle and tv_btn_cancel fills mTvFailTitle, so these titles
        // come from the labels of the done and cancel buttons.
        target.mTvSuccessTitle = Utils.findRequiredViewAsType(source, R.id.tv_btn_done, "field 'mTvSuccessTitle'", TextView.class);
        target.mTvFailTitle = Utils.findRequiredViewAsType(source, R.id.tv_btn_cancel, "field 'mTvFailTitle'", TextView.class);
        target.mTvSuccessMessage = Utils.findRequiredViewAsType(source, R.id.tv_success_message, "field 'mTvSuccessMessage'", TextView.class);
        target.mTvFailMessage = Utils.findRequiredViewAsType(source, R.id.tv_fail_message, "field 'mTvFailMessage'", TextView.class);
        // info_button fills no field, so the reference kept below is the only one this binding
        // has.
        view = Utils.findRequiredView(source, R.id.info_button, "method 'infoButtonClick'");
        viewInfoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.infoButtonClick();
            }
        });
    }

    /** Clears the bound fields and the clicks; a second call is an error, as in ButterKnife. */
    @Override
    public void unbind() {
        // Copies the field into a local so the clears below still reach the fragment after the
        // field is set to null.
        ReviewConfirmationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulls each field in constructor order so the fragment holds no views of a destroyed
        // layout; any later use of a field gets null.
        target.mSvRoot = null;
        target.mTvTitleRow1 = null;
        target.mTvTitleRow2 = null;
        target.mTvTitleRow3 = null;
        target.mTvTitleRow4 = null;
        target.mTvTitleRow5 = null;
        target.mTvTitleRow6 = null;
        target.mTvTitleRow7 = null;
        target.mTvTitleRow8 = null;
        target.mTvTitleRow9 = null;
        target.mTvTitleRow10 = null;
        target.mTvTitleRow11 = null;
        target.mTvValueRow1 = null;
        target.mTvValueRow2 = null;
        target.mTvValueRow3 = null;
        target.mTvValueRow4 = null;
        target.mTvValueRow5 = null;
        target.mTvValueRow6 = null;
        target.mTvValueRow7 = null;
        target.mTvValueRow8 = null;
        target.mTvValueRow9 = null;
        target.mTvValueRow10 = null;
        target.mTvValueRow11 = null;
        target.mTvConfTitle = null;
        target.mTvBody = null;
        target.mFlInformationBox = null;
        target.mTvAlertMessage = null;
        target.mContainer2Fa = null;
        target.mEt2FaCode = null;
        target.mVgTopUpMessage = null;
        target.mRl2FaCode = null;
        target.mContainerStatus = null;
        target.mContainerFailed = null;
        target.mContainerSuccessful = null;
        target.mContainerFooter = null;
        target.mContainerActionButton = null;
        target.mTvBtnAction = null;
        // The button fields are nulled here, but their listeners stay on the views until the block
        // below, which is why the binding kept its own references.
        target.mBtnAction = null;
        target.mBtnConfirm = null;
        target.mBtnTransferFlowContinue = null;
        target.mTvTransferFlowContinue = null;
        target.mBtnCancel = null;
        target.mBtnEdit = null;
        target.mBtnDone = null;
        target.mProgressBar = null;
        target.mVisaLogoContainer = null;
        target.mTvSuccessTitle = null;
        target.mTvFailTitle = null;
        target.mTvSuccessMessage = null;
        target.mTvFailMessage = null;
        // Removing each listener drops the view's path back to the fragment, and the binding's
        // reference is then nulled too.
        viewBtnAction.setOnClickListener(null);
        viewBtnAction = null;
        viewBtnConfirm.setOnClickListener(null);
        viewBtnConfirm = null;
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewBtnEdit.setOnClickListener(null);
        viewBtnEdit = null;
        viewBtnDone.setOnClickListener(null);
        viewBtnDone = null;
        viewBtnTransferFlowContinue.setOnClickListener(null);
        viewBtnTransferFlowContinue = null;
        // Cleared last; this is the one clickable view with no fragment field nulled above.
        viewInfoButton.setOnClickListener(null);
        viewInfoButton = null;
    }
}
