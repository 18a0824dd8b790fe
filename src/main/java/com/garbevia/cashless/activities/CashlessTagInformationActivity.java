/*
 * Shows one cashless tag's details as a single list and starts the screens that add funds, refund
 * funds or register an open loop for that tag. buildScreen takes the tag from the launching
 * intent, or builds an AVAILABLE one from a UID, and attaches an adapter over the details list.
 * refreshCashlessTagDetails rebuilds that list from the current tag. The adapter calls back into
 * the listener methods, which start other activities for a result, and onActivityResult swaps in a
 * returned tag and rebuilds the list.
 */
package com.garbevia.cashless.activities;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.cashless.R;
import com.garbevia.cashless.adapters.CashlessTagDetailsAdapter;
import com.garbevia.cashless.enums.CashlessTagStatus;
import com.garbevia.cashless.enums.FlowType;
import com.garbevia.cashless.models.CashlessTag;
import com.garbevia.cashless.models.OpenLoop;
import com.garbevia.cashless.models.Patron;
import com.garbevia.cashless.models.PatronLoadedFunds;
import com.garbevia.cashless.models.Promotion;
import com.garbevia.cashless.utils.AndroidKeyczarReader;
import com.garbevia.cashless.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

public class CashlessTagInformationActivity extends BaseActivity
        implements CashlessTagDetailsAdapter.CashlessTagDetailsAdapterListener {

    private static final String TAG = CashlessTagInformationActivity.class.getName();

    /**
     * Request codes that onActivityResult accepts; a result under any of them is handled the same
     * way.
     */
    private static final int REQUEST_CODE_LOAD_PATRON_LOADED_FUNDS = 100;
    private static final int REQUEST_CODE_REFUND_PATRON_LOADED_FUNDS = 101;
    private static final int REQUEST_CODE_REGISTER_OPEN_LOOP = 102;

    @BindView(R.id.cashless_details)
    ListView detailsListView;

    private CashlessTagDetailsAdapter adapter;

    /**
     * Rows of mixed types in display order: tag, patron, open loop, patron loaded funds, then any
     * item tokens and sponsor loaded funds. refreshCashlessTagDetails refills it in place.
     */
    private List<Object> details;

    /**
     * Tag being shown; replaced when a started screen returns a tag.
     */
    private CashlessTag tag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashless_tag_information;
    }

    @Override
    protected void buildScreen() {
        ButterKnife.bind(this);

        details = new ArrayList<>();

        tag = getIntent().getParcelableExtra(Constants.EXTRA_CASHLESS_TAG);

        if (tag == null) { //If no tag was passed, build one from its UID
            String tagUid = getIntent().getStringExtra(Constants.EXTRA_TAG_UID);
            // Only the UID and AVAILABLE status are set; if the UID extra is also absent,
            // getStringExtra returns null and the UID stays null.
            tag = new CashlessTag();
            tag.setUid(tagUid);
            tag.setStatus(CashlessTagStatus.AVAILABLE);
        }

        ArrayList<Promotion> promotionsList = getIntent().getParcelableArrayListExtra(Constants.EXTRA_PROMOTIONS);
        // Promotions keyed by id for the adapter. A null list gives an empty map, and a later
        // promotion with a repeated id replaces the earlier one.
        Map<Long, Promotion> promotions = new HashMap<>();
        if(promotionsList!=null){
            for(Promotion promotion:promotionsList){
                promotions.put(promotion.getId(), promotion);
            }
        }
        adapter = new CashlessTagDetailsAdapter(this, details, promotions, this);

        detailsListView.setAdapter(adapter);

        // Runs after the adapter exists, because the refresh ends by notifying it.
        refreshCashlessTagDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOAD_PATRON_LOADED_FUNDS
          || requestCode == REQUEST_CODE_REFUND_PATRON_LOADED_FUNDS
          || requestCode == REQUEST_CODE_REGISTER_OPEN_LOOP) {
            // Cancelled results, or results without data, leave the screen unchanged.
            if(resultCode == Activity.RESULT_OK && data != null) {
                boolean refresh = data.getBooleanExtra(Constants.EXTRA_REFRESH, false);
                // A result flagged refresh=true is ignored here. Only an unflagged result that
                // carries a tag replaces the current tag and redraws.
                if (!refresh) {
                    CashlessTag tag = data.getParcelableExtra(Constants.EXTRA_CASHLESS_TAG);
                    if(tag!=null){
                        this.tag = tag;
                        refreshCashlessTagDetails();
                    }
                }
            }
        }
    }

    @Override
    public void loadPatronLoadedFunds() {
        // Goes straight to the amount screen only when the tag has a positive id, a non-empty PIN
        // and a patron with a non-empty email. Otherwise email and PIN are collected first; for
        // example, a tag with id 7 but no patron goes to EnterEmailAndPinActivity.
        if(tag.getId() > 0 && tag.getPin() != null && !tag.getPin().isEmpty() && tag.getPatron() != null && tag.getPatron().getEmail() != null && !tag.getPatron().getEmail().isEmpty()) {
            Intent intent = new Intent(this, EnterPatronLoadedFundsActivity.class);
            intent.putExtra(Constants.EXTRA_CASHLESS_TAG, tag);
            intent.putExtra(Constants.EXTRA_FLOW_TYPE, FlowType.ADD_PATRON_LOADED_FUNDS);
            startActivityForResult(intent, REQUEST_CODE_LOAD_PATRON_LOADED_FUNDS);
        }else{
            Intent intent = new Intent(this, EnterEmailAndPinActivity.class);
            // A tag with a positive id is passed whole; otherwise only its UID is sent.
            if (tag.getId() > 0) {
                intent.putExtra(Constants.EXTRA_CASHLESS_TAG, tag);
            } else {
                intent.putExtra(Constants.EXTRA_TAG_UID, tag.getUid());
            }
            intent.putExtra(Constants.EXTRA_FLOW_TYPE, FlowType.ADD_PATRON_LOADED_FUNDS);
            startActivityForResult(intent, REQUEST_CODE_LOAD_PATRON_LOADED_FUNDS);
        }
    }

    @Override
    public void refundPatronLoadedFunds() {
        Intent intent = new Intent(this, RefundPatronLoadedFundsActivity.class);
        intent.putExtra(Constants.EXTRA_CASHLESS_TAG, tag);
        startActivityForResult(intent, REQUEST_CODE_LOAD_PATRON_LOADED_FUNDS);
    }

    @Override
    public void editPatron() {
    }

    @Override
    public void registerOpenLoop() {
        Intent intent;
        // Same completeness test as loadPatronLoadedFunds. A complete tag skips to card entry with
        // its email and PIN already filled in.
        if(tag.getId() > 0 && tag.getPin() != null && !tag.getPin().isEmpty() && tag.getPatron() != null && tag.getPatron().getEmail() != null && !tag.getPatron().getEmail().isEmpty()) {
            intent = new Intent(this, EnterCreditCardActivity.class);
            intent.putExtra(Constants.EXTRA_EMAIL, tag.getPatron().getEmail());
            try {
                // Decrypts the stored PIN with keys read from the app's resources under "keys". If
                // that throws, the error is logged and the card screen still opens, without a PIN
                // extra.
                Crypter crypter = new Crypter(new AndroidKeyczarReader(getResources(), "keys"));
                intent.putExtra(Constants.EXTRA_PIN, crypter.decrypt(tag.getPin()));
            } catch (KeyczarException e) {
                Log.wtf(TAG, "Can not encrypt PIN", e);
            }
        } else {
            intent = new Intent(this, EnterEmailAndPinActivity.class);
            intent.putExtra(Constants.EXTRA_FLOW_TYPE, FlowType.REGISTER_OPEN_LOPP);
        }

        // Either screen gets the tag whole when it has a positive id, or else only its UID.
        if (tag.getId()>0){
            intent.putExtra(Constants.EXTRA_CASHLESS_TAG, tag);
        }else {
            intent.putExtra(Constants.EXTRA_TAG_UID, tag.getUid());
        }
        startActivityForResult(intent, REQUEST_CODE_REGISTER_OPEN_LOOP);
    }

    @Override
    public void deactivateOpenLoop() {
        // Started without the tag and without a result, so nothing here is refreshed afterwards.
        Intent intent = new Intent(this,DeRegisterOpenLoopActivity.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the rows so the first four are always tag, patron, open loop and patron loaded
     * funds, with empty placeholder objects for any that are missing. For example, a tag with a
     * patron, no open loop, and a closed loop holding two item tokens and no sponsor funds gives
     * six rows: tag, patron, new OpenLoop, patron loaded funds (or a new one), token, token.
     */
    private void refreshCashlessTagDetails(){
        details.clear();
        if(tag!=null){
            details.add(tag);
            if(tag.getPatron()!=null){
                details.add(tag.getPatron());
            }else{
                details.add(new Patron());
            }
            if(tag.getOpenLoop()!=null){
                details.add(tag.getOpenLoop());
            }else{
                details.add(new OpenLoop());
            }

            if(tag.getClosedLoop()!=null){
                if(tag.getClosedLoop().getPatronLoadedFunds()!=null){
                    details.add(tag.getClosedLoop().getPatronLoadedFunds());
                }else{
                    details.add(new PatronLoadedFunds());
                }
                // Token and sponsor rows are appended only when their lists are non-empty, so the
                // row count beyond four varies.
                if(tag.getClosedLoop().getItemTokens()!=null && tag.getClosedLoop().getItemTokens().size()>0){
                    details.addAll(tag.getClosedLoop().getItemTokens());
                }
                if(tag.getClosedLoop().getSponsorLoadedFunds()!=null && tag.getClosedLoop().getSponsorLoadedFunds().size()>0){
                    details.addAll(tag.getClosedLoop().getSponsorLoadedFunds());
                }
            }else{
                details.add(new PatronLoadedFunds());
            }
            // Makes the list view redraw from the refilled details list.
            adapter.notifyDataSetChanged();
        }
    }
}
