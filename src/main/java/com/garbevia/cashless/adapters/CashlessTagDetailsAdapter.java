/*
 * Shows a mixed list of cashless-tag records, with one row layout serving six record kinds.
 * getView reuses a recycled row and the holder kept in its tag, then dispatches on the item's
 * runtime class to a show method. Each show method makes its own section visible and hides the
 * other five before filling in text, so a recycled row never shows a stale section. Amounts use a
 * fixed currency, dates use one shared formatter, and promotion names come from a map given at
 * construction. The PIN is decrypted with Keyczar and masked, and button clicks go to the listener
 * interface.
 */
package com.garbevia.cashless.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garbevia.cashless.R;
import com.garbevia.cashless.enums.MenuCurrency;
import com.garbevia.cashless.models.CashlessTag;
import com.garbevia.cashless.models.ItemToken;
import com.garbevia.cashless.models.OpenLoop;
import com.garbevia.cashless.models.Patron;
import com.garbevia.cashless.models.PatronLoadedFunds;
import com.garbevia.cashless.models.Promotion;
import com.garbevia.cashless.models.SponsorLoadedFunds;
import com.garbevia.cashless.utils.AndroidKeyczarReader;
import com.garbevia.cashless.utils.DisplayPriceFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.keyczar.Crypter;
import org.keyczar.exceptions.KeyczarException;

/**
 * Items are held as plain Object so one list can mix record types; an item of any other type
 * yields a row with all six sections hidden.
 */
public class CashlessTagDetailsAdapter extends ArrayAdapter<Object> {
    private static final String TAG = CashlessTagDetailsAdapter.class.getName();
    /**
     * Receives button clicks from every row; the click lambdas call it without a null check.
     */
    private CashlessTagDetailsAdapterListener mListener;
    /**
     * One formatter is shared by all rows of this adapter, and its pattern gives day, month, then
     * four-digit year.
     */
    private SimpleDateFormat sdf;
    /**
     * Maps a sponsor or promotion id to a Promotion for the name columns; it may be null, in which
     * case the raw id is shown instead.
     */
    private Map<Long, Promotion> promotionsMap;
    /**
     * Never reassigned in this class, so every amount is formatted as USD.
     */
    private MenuCurrency currency = MenuCurrency.USD;

    /**
     * The list passed in becomes the adapter's backing data; the layout id given to super is the
     * same one getView inflates itself.
     */
    public CashlessTagDetailsAdapter(Context context, List<Object> objects, Map<Long, Promotion> orderedPromotions, CashlessTagDetailsAdapterListener listener) {
        super(context, R.layout.item_cashless_tag_information, objects);
        this.promotionsMap = orderedPromotions;
        this.mListener = listener;
        this.sdf = new SimpleDateFormat("dd/MM/yyyy");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row builds a holder. A recycled row carries its holder in the
        // view tag, which avoids looking up the views again on every bind.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_cashless_tag_information, null, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Object object = getItem(position);

        // Each branch casts the item and hands it to the matching show method; the first matching
        // instanceof wins.
        if (object instanceof CashlessTag) {
            this.showCashlessTagView(holder, (CashlessTag) object);
        } else if (object instanceof Patron) {
            this.showPatronView(holder, (Patron) object);
        } else if (object instanceof OpenLoop) {
            this.showOpenLoopView(holder, (OpenLoop) object);
        } else if (object instanceof SponsorLoadedFunds) {
            this.showSponsorLoadedFundsView(holder, (SponsorLoadedFunds) object);
        } else if (object instanceof ItemToken) {
            this.showItemTokenView(holder, (ItemToken) object);
        } else if (object instanceof PatronLoadedFunds) {
            this.showPatronLoadedFundsView(holder, (PatronLoadedFunds) object);
        } else {
            // Unknown item types and null items land here, since null is never an instance of any
            // class. All sections are hidden so a recycled row does not keep showing the previous
            // item.
            holder.cashlessTagView.setVisibility(View.GONE);
            holder.patronView.setVisibility(View.GONE);
            holder.openLoopView.setVisibility(View.GONE);
            holder.sponsorLoadedFundsView.setVisibility(View.GONE);
            holder.itemTokenView.setVisibility(View.GONE);
            holder.patronLoadedFundsView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Shows the tag section; the UID is always filled, and the other fields depend on the record's
     * id.
     */
    private void showCashlessTagView(ViewHolder holder, CashlessTag inCT) {
        // Every section's visibility is set explicitly because the recycled row may have last
        // shown any of the other kinds.
        holder.cashlessTagView.setVisibility(View.VISIBLE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        holder.uidView.setText(inCT.getUid());
        // An id of zero or less is treated as no record, so number, status, date and PIN all fall
        // back to the no-response text in the else branch.
        if(inCT.getId() > 0) {
            holder.humanReadableNumberView.setText(inCT.getHumanReadableNumber());
            holder.ctStatusView.setText(inCT.getStatus().toString());
            holder.ctLastUpdated.setText(sdf.format(inCT.getUpdatedAt()));
            //Pin decryption
            if (inCT.getPin() == null) {
                holder.pinTextView.setText(R.string.text_no_response);
            } else {
                try {
                    // A new Crypter is built on each bind, reading the key set named "keys"
                    // through the app's resources, so the key loading happens once per row shown.
                    Crypter crypter = new Crypter(new AndroidKeyczarReader(getContext().getResources(), "keys"));
                    String decryptedPin = crypter.decrypt(inCT.getPin());
                    if (decryptedPin.isEmpty()) {
                        holder.pinTextView.setText(R.string.text_no_response);
                    } else if(decryptedPin.length() >= 2) {
                        holder.pinTextView.setText(getContext().getString(R.string.masked_pin, decryptedPin.substring(decryptedPin.length() - 2)));
                    } else {
                        // A one-character PIN is shown as is, since no two-character suffix
                        // exists.
                        holder.pinTextView.setText(decryptedPin);
                    }
                } catch (KeyczarException e) {
                    Log.e(TAG, "Unable to decrypt the pin", e);
                    holder.pinTextView.setText(R.string.error_unable_to_decrypt_pin);
                }
            }
        } else {
            holder.humanReadableNumberView.setText(R.string.text_no_response);
            holder.ctStatusView.setText(R.string.text_no_response);
            holder.ctLastUpdated.setText(R.string.text_no_response);
            holder.pinTextView.setText(R.string.text_no_response);
        }
    }

    private void showPatronView(ViewHolder holder, Patron inCTPatron) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.VISIBLE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        // The full name needs both parts. A first name with a null last name falls back to the
        // no-response text instead of showing the word null.
        if(inCTPatron.getFirstName() != null && inCTPatron.getLastName() != null) {
            holder.nameView.setText(inCTPatron.getFirstName() + " " + inCTPatron.getLastName());
        } else {
            holder.nameView.setText(R.string.text_no_response);
        }
        if (inCTPatron.getPhone() != null) {
            holder.phoneView.setText(inCTPatron.getPhone());
        } else {
            holder.phoneView.setText(R.string.text_no_response);
        }
        if (inCTPatron.getEmergencyContactName() != null) {
            holder.emergencyContactNameView.setText(inCTPatron.getEmergencyContactName());
        } else {
            holder.emergencyContactNameView.setText(R.string.text_no_response);
        }
        if (inCTPatron.getEmergencyContactPhone() != null) {
            holder.emergencyContactPhoneView.setText(inCTPatron.getEmergencyContactPhone());
        } else {
            holder.emergencyContactPhoneView.setText(R.string.text_no_response);
        }
        if (inCTPatron.getAllergies() != null) {
            holder.allergiesView.setText(inCTPatron.getAllergies());
        } else {
            holder.allergiesView.setText(R.string.text_no_response);
        }
        // Email and last-updated date are filled only when the id is positive; the contact and
        // allergy fields above are shown for any patron.
        if (inCTPatron.getId() > 0) {
            holder.emailView.setText(inCTPatron.getEmail());
            holder.pLastUpdated.setText(sdf.format(inCTPatron.getLastUpdated()));
        } else {
            holder.emailView.setText(R.string.text_no_response);
            holder.pLastUpdated.setText(R.string.text_no_response);
        }
    }

    private void showOpenLoopView(ViewHolder holder, OpenLoop inOL) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.VISIBLE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        // Status, card type and date are read only for a positive id, and deactivation is possible
        // only then. The register button is never disabled in this method.
        if (inOL.getId() > 0) {
            holder.olStatusTextView.setText(inOL.getStatus().toString());
            holder.olCardTypeView.setText(inOL.getCreditCardType().toString());
            holder.olLastUpdated.setText(sdf.format(inOL.getLastUpdated()));
            holder.btnDeactivateOL.setEnabled(true);
        } else {
            holder.olStatusTextView.setText(R.string.text_no_response);
            holder.olCardTypeView.setText(R.string.text_no_response);
            holder.olLastUpdated.setText(R.string.text_no_response);
            holder.btnDeactivateOL.setEnabled(false);
        }

        // Listeners are set again on every bind and carry no item data, so the listener learns
        // only which action was pressed.
        holder.btnRegisterOL.setOnClickListener((v) -> {
            mListener.registerOpenLoop();
        });
        holder.btnDeactivateOL.setOnClickListener((v) -> {
            mListener.deactivateOpenLoop();
        });
    }

    private void showSponsorLoadedFundsView(ViewHolder holder, SponsorLoadedFunds inSLF) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.VISIBLE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        // A null map, or no entry for this sponsor id, shows the id itself; for example, sponsor
        // 42 with no promotion appears as "42".
        if (this.promotionsMap != null && this.promotionsMap.get(inSLF.getSponsorId()) != null) {
            holder.clsPromotionNameTextView.setText(this.promotionsMap.get(inSLF.getSponsorId()).getName());
        } else {
            holder.clsPromotionNameTextView.setText(String.valueOf(inSLF.getSponsorId()));
        }

        // All three amounts pass through the same price formatter with the adapter's fixed
        // currency.
        holder.clsCurrentBalanceTextView.setText(DisplayPriceFormatter.format(inSLF.getCurrentBalance(), currency));
        holder.clsAmountLoadedTextView.setText(DisplayPriceFormatter.format(inSLF.getAmountLoaded(), currency));
        holder.clsAmountSpentTextView.setText(DisplayPriceFormatter.format(inSLF.getAmountSpent(), currency));
        // Both a null and an empty email fall back to the no-response text.
        if (inSLF.getEmail() != null && !inSLF.getEmail().isEmpty()) {
            holder.clsEmailTextView.setText(inSLF.getEmail());
        } else {
            holder.clsEmailTextView.setText(R.string.text_no_response);
        }
    }

    private  void showItemTokenView(ViewHolder holder, ItemToken inCLI) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.VISIBLE);
        holder.patronLoadedFundsView.setVisibility(View.GONE);

        // Uses the same name lookup and id fallback as sponsor funds, keyed here by promotion id.
        if (this.promotionsMap != null && this.promotionsMap.get(inCLI.getPromotionId()) != null) {
            holder.cliPromotionNameTextView.setText(this.promotionsMap.get(inCLI.getPromotionId()).getName());
        } else {
            holder.cliPromotionNameTextView.setText(String.valueOf(inCLI.getPromotionId()));
        }

        // Quantities are counts, so they are printed as plain numbers rather than through the
        // price formatter.
        holder.cliCurrentQuantityTextView.setText(String.valueOf(inCLI.getCurrentQuantity()));
        holder.cliQuantityLoadedTextView.setText(String.valueOf(inCLI.getQuantityLoaded()));
        holder.cliQuantitySpentTextView.setText(String.valueOf(inCLI.getQuantitySpent()));

        if (inCLI.getEmail() != null && !inCLI.getEmail().isEmpty()) {
            holder.cliEmailTextView.setText(inCLI.getEmail());
        } else {
            holder.cliEmailTextView.setText(R.string.text_no_response);
        }
    }

    private void showPatronLoadedFundsView(ViewHolder holder, PatronLoadedFunds inCLP) {
        holder.cashlessTagView.setVisibility(View.GONE);
        holder.patronView.setVisibility(View.GONE);
        holder.openLoopView.setVisibility(View.GONE);
        holder.sponsorLoadedFundsView.setVisibility(View.GONE);
        holder.itemTokenView.setVisibility(View.GONE);
        holder.patronLoadedFundsView.setVisibility(View.VISIBLE);

        // With no positive id, every amount shows the no-response text and refund is disabled.
        if (inCLP.getId() > 0) {
            holder.clpCurrentBalanceTextView.setText(DisplayPriceFormatter.format(inCLP.getBalance(), currency));
            holder.clpAmountLoadedTextView.setText(DisplayPriceFormatter.format(inCLP.getAmountLoaded(), currency));
            holder.clpAmountSpentTextView.setText(DisplayPriceFormatter.format(inCLP.getAmountSpent(), currency));
            // Refund is allowed only while money is left: a balance of 12.50 enables it, and 0.00
            // or a negative balance disables it.
            if(inCLP.getBalance() > 0.00) {
                holder.btnRefund.setEnabled(true);
            } else {
                holder.btnRefund.setEnabled(false);
            }
        } else {
            holder.clpCurrentBalanceTextView.setText(R.string.text_no_response);
            holder.clpAmountLoadedTextView.setText(R.string.text_no_response);
            holder.clpAmountSpentTextView.setText(R.string.text_no_response);
            holder.btnRefund.setEnabled(false);
        }

        // Load funds is never disabled here, so it stays clickable even when no funds record
        // exists yet.
        holder.btnLoadFunds.setOnClickListener((v) -> {
            mListener.loadPatronLoadedFunds();
        });
        holder.btnRefund.setOnClickListener((v) -> {
            mListener.refundPatronLoadedFunds();
        });
    }

    /**
     * ButterKnife fills these fields from the R.id in each annotation. The row layout must contain
     * every id, or binding fails when the row is first inflated.
     */
    class ViewHolder {
        @BindView(R.id.cashless_tag_info)
        TableLayout cashlessTagView;
        @BindView(R.id.uid)
        TextView uidView;
        @BindView(R.id.human_readable_number)
        TextView humanReadableNumberView;
        @BindView(R.id.ct_status)
        TextView ctStatusView;
        @BindView(R.id.pin)
        TextView pinTextView;
        @BindView(R.id.ct_last_updated)
        TextView ctLastUpdated;

        @BindView(R.id.patron)
        TableLayout patronView;
        @BindView(R.id.name)
        TextView nameView;
        @BindView(R.id.email)
        TextView emailView;
        @BindView(R.id.phone)
        TextView phoneView;
        @BindView(R.id.emergency_contact_name)
        TextView emergencyContactNameView;
        @BindView(R.id.emergency_contact_phone)
        TextView emergencyContactPhoneView;
        @BindView(R.id.allergies)
        TextView allergiesView;
        @BindView(R.id.p_last_updated)
        TextView pLastUpdated;

        @BindView(R.id.open_loop)
        TableLayout openLoopView;
        @BindView(R.id.ol_status)
        TextView olStatusTextView;
        @BindView(R.id.ol_card_type)
        TextView olCardTypeView;
        @BindView(R.id.ol_last_updated)
        TextView olLastUpdated;
        @BindView(R.id.btn_register_ol)
        Button btnRegisterOL;
        @BindView(R.id.btn_deactivate_ol)
        Button btnDeactivateOL;

        @BindView(R.id.sponsor_loaded_funds)
        TableLayout sponsorLoadedFundsView;
        @BindView(R.id.cls_promotion_name)
        TextView clsPromotionNameTextView;
        @BindView(R.id.cls_current_balance)
        TextView clsCurrentBalanceTextView;
        @BindView(R.id.cls_amount_loaded)
        TextView clsAmountLoadedTextView;
        @BindView(R.id.cls_amount_spent)
        TextView clsAmountSpentTextView;
        @BindView(R.id.cls_email)
        TextView clsEmailTextView;

        @BindView(R.id.item_token)
        TableLayout itemTokenView;
        @BindView(R.id.cli_promotion_name)
        TextView cliPromotionNameTextView;
        @BindView(R.id.cli_current_quantity)
        TextView cliCurrentQuantityTextView;
        @BindView(R.id.cli_quantity_loaded)
        TextView cliQuantityLoadedTextView;
        @BindView(R.id.cli_quantity_spent)
        TextView cliQuantitySpentTextView;
        @BindView(R.id.cli_email)
        TextView cliEmailTextView;

        @BindView(R.id.patron_loaded_funds)
        TableLayout patronLoadedFundsView;
        @BindView(R.id.clp_current_balance)
        TextView clpCurrentBalanceTextView;
        @BindView(R.id.clp_amount_loaded)
        TextView clpAmountLoadedTextView;
        @BindView(R.id.clp_amount_spent)
        TextView clpAmountSpentTextView;
        @BindView(R.id.btn_load_funds)
        Button btnLoadFunds;
        @BindView(R.id.btn_refund)
        Button btnRefund;

        public ViewHolder(View view) {
            // Binding runs once per inflated row; the Unbinder it returns is not kept, so the
            // references last as long as the row view.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Actions forwarded from row buttons. In this adapter, clicks call registerOpenLoop,
     * deactivateOpenLoop, loadPatronLoadedFunds and refundPatronLoadedFunds.
     */
    public interface CashlessTagDetailsAdapterListener {
        void registerOpenLoop();
        void deactivateOpenLoop();
        void editPatron();
        void loadPatronLoadedFunds();
        void refundPatronLoadedFunds();
    }
}
