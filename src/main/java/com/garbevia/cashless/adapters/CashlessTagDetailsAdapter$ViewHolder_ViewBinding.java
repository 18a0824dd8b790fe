/*
 * Wires each view field of the adapter's row holder to its widget in an inflated row, and later
 * clears those references. The constructor looks up every widget by resource id under the given
 * root view, checks that it exists and has the declared widget type, and stores it on the holder.
 * unbind detaches the holder and nulls every field the constructor set. The calls must come in
 * that order: one binding per holder, then at most one unbind, since the stored target is the only
 * record of which holder to clear.
 */
package com.garbevia.cashless.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garbevia.cashless.R;

/**
 * Implements Unbinder so that a caller holding this object can release the holder's view
 * references without knowing the holder's list of fields.
 */
public class CashlessTagDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields were filled; it is set in the constructor and set to null by unbind,
   * which is how unbind detects a second call.
   */
  private CashlessTagDetailsAdapter.ViewHolder target;

  /**
   * Runs once per holder, with source as the root of the inflated row. Every lookup searches only
   * the subtree under source, so the row layout must contain all thirty-eight ids listed here.
   */
  public CashlessTagDetailsAdapter$ViewHolder_ViewBinding(CashlessTagDetailsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view found is not of the
    // requested class. The quoted field description goes into that error message, so a failure
    // names the holder field as well as the id.
    target.cashlessTagView = Utils.findRequiredViewAsType(source, R.id.cashless_tag_info, "field 'cashlessTagView'", TableLayout.class);
    target.uidView = Utils.findRequiredViewAsType(source, R.id.uid, "field 'uidView'", TextView.class);
    target.humanReadableNumberView = Utils.findRequiredViewAsType(source, R.id.human_readable_number, "field 'humanReadableNumberView'", TextView.class);
    target.ctStatusView = Utils.findRequiredViewAsType(source, R.id.ct_status, "field 'ctStatusView'", TextView.class);
    target.pinTextView = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pinTextView'", TextView.class);
    target.ctLastUpdated = Utils.findRequiredViewAsType(source, R.id.ct_last_updated, "field 'ctLastUpdated'", TextView.class);
    target.patronView = Utils.findRequiredViewAsType(source, R.id.patron, "field 'patronView'", TableLayout.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneView'", TextView.class);
    target.emergencyContactNameView = Utils.findRequiredViewAsType(source, R.id.emergency_contact_name, "field 'emergencyContactNameView'", TextView.class);
    target.emergencyContactPhoneView = Utils.findRequiredViewAsType(source, R.id.emergency_contact_phone, "field 'emergencyContactPhoneView'", TextView.class);
    target.allergiesView = Utils.findRequiredViewAsType(source, R.id.allergies, "field 'allergiesView'", TextView.class);
    target.pLastUpdated = Utils.findRequiredViewAsType(source, R.id.p_last_updated, "field 'pLastUpdated'", TextView.class);
    target.openLoopView = Utils.findRequiredViewAsType(source, R.id.open_loop, "field 'openLoopView'", TableLayout.class);
    target.olStatusTextView = Utils.findRequiredViewAsType(source, R.id.ol_status, "field 'olStatusTextView'", TextView.class);
    target.olCardTypeView = Utils.findRequiredViewAsType(source, R.id.ol_card_type, "field 'olCardTypeView'", TextView.class);
    target.olLastUpdated = Utils.findRequiredViewAsType(source, R.id.ol_last_updated, "field 'olLastUpdated'", TextView.class);
    // Buttons are bound the same way as the text views; their click listeners are attached later
    // by the adapter on each bind, not here.
    target.btnRegisterOL = Utils.findRequiredViewAsType(source, R.id.btn_register_ol, "field 'btnRegisterOL'", Button.class);
    target.btnDeactivateOL = Utils.findRequiredViewAsType(source, R.id.btn_deactivate_ol, "field 'btnDeactivateOL'", Button.class);
    target.sponsorLoadedFundsView = Utils.findRequiredViewAsType(source, R.id.sponsor_loaded_funds, "field 'sponsorLoadedFundsView'", TableLayout.class);
    target.clsPromotionNameTextView = Utils.findRequiredViewAsType(source, R.id.cls_promotion_name, "field 'clsPromotionNameTextView'", TextView.class);
    target.clsCurrentBalanceTextView = Utils.findRequiredViewAsType(source, R.id.cls_current_balance, "field 'clsCurrentBalanceTextView'", TextView.class);
    target.clsAmountLoadedTextView = Utils.findRequiredViewAsType(source, R.id.cls_amount_loaded, "field 'clsAmountLoadedTextView'", TextView.class);
    target.clsAmountSpentTextView = Utils.findRequiredViewAsType(source, R.id.cls_amount_spent, "field 'clsAmountSpentTextView'", TextView.class);
    target.clsEmailTextView = Utils.findRequiredViewAsType(source, R.id.cls_email, "field 'clsEmailTextView'", TextView.class);
    target.itemTokenView = Utils.findRequiredViewAsType(source, R.id.item_token, "field 'itemTokenView'", TableLayout.class);
    target.cliPromotionNameTextView = Utils.findRequiredViewAsType(source, R.id.cli_promotion_name, "field 'cliPromotionNameTextView'", TextView.class);
    target.cliCurrentQuantityTextView = Utils.findRequiredViewAsType(source, R.id.cli_current_quantity, "field 'cliCurrentQuantityTextView'", TextView.class);
    target.cliQuantityLoadedTextView = Utils.findRequiredViewAsType(source, R.id.cli_quantity_loaded, "field 'cliQuantityLoadedTextView'", TextView.class);
    target.cliQuantitySpentTextView = Utils.findRequiredViewAsType(source, R.id.cli_quantity_spent, "field 'cliQuantitySpentTextView'", TextView.class);
    target.cliEmailTextView = Utils.findRequiredViewAsType(source, R.id.cli_email, "field 'cliEmailTextView'", TextView.class);
    target.patronLoadedFundsView = Utils.findRequiredViewAsType(source, R.id.patron_loaded_funds, "field 'patronLoadedFundsView'", TableLayout.class);
    target.clpCurrentBalanceTextView = Utils.findRequiredViewAsType(source, R.id.clp_current_balance, "field 'clpCurrentBalanceTextView'", TextView.class);
    target.clpAmountLoadedTextView = Utils.findRequiredViewAsType(source, R.id.clp_amount_loaded, "field 'clpAmountLoadedTextView'", TextView.class);
    target.clpAmountSpentTextView = Utils.findRequiredViewAsType(source, R.id.clp_amount_spent, "field 'clpAmountSpentTextView'", TextView.class);
    target.btnLoadFunds = Utils.findRequiredViewAsType(source, R.id.btn_load_funds, "field 'btnLoadFunds'", Button.class);
    target.btnRefund = Utils.findRequiredViewAsType(source, R.id.btn_refund, "field 'btnRefund'", Button.class);
  }

  @Override
  public void unbind() {
    // Copying to a local first lets the method null this.target before clearing fields and still
    // reach the holder below.
    CashlessTagDetailsAdapter.ViewHolder target = this.target;
    // A second call finds the target already null and throws IllegalStateException, so each
    // binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor set, in the same order, so the holder no longer keeps the
    // row's views reachable; any later read of these fields returns null.
    target.cashlessTagView = null;
    target.uidView = null;
    target.humanReadableNumberView = null;
    target.ctStatusView = null;
    target.pinTextView = null;
    target.ctLastUpdated = null;
    target.patronView = null;
    target.nameView = null;
    target.emailView = null;
    target.phoneView = null;
    target.emergencyContactNameView = null;
    target.emergencyContactPhoneView = null;
    target.allergiesView = null;
    target.pLastUpdated = null;
    target.openLoopView = null;
    target.olStatusTextView = null;
    target.olCardTypeView = null;
    target.olLastUpdated = null;
    target.btnRegisterOL = null;
    target.btnDeactivateOL = null;
    target.sponsorLoadedFundsView = null;
    target.clsPromotionNameTextView = null;
    target.clsCurrentBalanceTextView = null;
    target.clsAmountLoadedTextView = null;
    target.clsAmountSpentTextView = null;
    target.clsEmailTextView = null;
    target.itemTokenView = null;
    target.cliPromotionNameTextView = null;
    target.cliCurrentQuantityTextView = null;
    target.cliQuantityLoadedTextView = null;
    target.cliQuantitySpentTextView = null;
    target.cliEmailTextView = null;
    target.patronLoadedFundsView = null;
    target.clpCurrentBalanceTextView = null;
    target.clpAmountLoadedTextView = null;
    target.clpAmountSpentTextView = null;
    target.btnLoadFunds = null;
    target.btnRefund = null;
  }
}
