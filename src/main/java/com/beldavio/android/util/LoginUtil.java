/*
 * Handles two login paths for an account. One shows a dialog listing the domains carried by a
 * login result event; tapping a domain button dismisses that dialog and logs in with the domain's
 * id and the password stored in the event. The other saves the given credentials as a new enabled
 * account record and asks PBXProxy to log in. The adapter's click handler and the dialog method
 * share a single static dialog reference.
 */
package com.beldavio.android.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.event.LoginEasiioResult;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.model.AccountModel;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.widgets.EasiioAlertDialog;

public class LoginUtil {

    /**
     * Holds the most recently shown domain dialog. A second show overwrites it, so a button click
     * dismisses only the newest dialog.
     */
    private static EasiioAlertDialog sDialog;

    /**
     * Show the dialog to select login domain
     */
    public static void showSelectDomainDialog(Context context, LoginEasiioResult event) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_login_domain, null);
        RecyclerView mDomainRecyclerView = (RecyclerView) contentView.findViewById(R.id.domain_recycler_view);
        mDomainRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mDomainRecyclerView.setAdapter(new DomainAdapter(event));
        // No button listeners are passed, so the dialog is closed by a domain click, which
        // dismisses it through sDialog.
        sDialog = DialogUtils.showEasiioAlertDialog(context, R.string.login_login, contentView, null, null);
    }

    public static void login(@NonNull String account, @NonNull String password) {
        // All existing accounts are disabled before the new record is saved, so that call does not
        // touch the new record.
        AccountModel.disableAllAccounts();
        new AccountModel().setIsEasiioAccount().setIsEnabled().setEasiioAccount(account).setEasiioPassword(password).save();
        AppVariables.setContactsUpdateTime(null);
        PBXProxy.getInstance().loginAccount(account, password);
    }

    private static class DomainAdapter extends RecyclerView.Adapter<Holder> {
        private final LoginEasiioResult mLoginEasiioResult;

        public DomainAdapter(LoginEasiioResult loginEasiioResult) {
            mLoginEasiioResult = loginEasiioResult;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the event or its domain list is null, and the list size otherwise;
            // for example, an empty list or a null event both give no rows.
            return (mLoginEasiioResult != null && mLoginEasiioResult.getDomainList() != null && mLoginEasiioResult.getDomainList().size() >= 1) ?
                    mLoginEasiioResult.getDomainList().size() : 0;
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // List entries are read as Domain, so any other element type throws ClassCastException
            // here.
            holder.getDomainButton().setText(mLoginEasiioResult.getDomainList().get(position).getDomainName());
            holder.getDomainButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reference is cleared after dismissing, so a later click in the same list
                    // skips the dismiss.
                    if (sDialog != null) {
                        sDialog.dismiss();
                        sDialog = null;
                    }
                    // The numeric id is turned into a string by concatenation; the password comes
                    // from the event, not from user input here.
                    PBXProxy.getInstance().loginAccount("" + mLoginEasiioResult.getDomainList().get(position).getEasiioId(), mLoginEasiioResult.getPassword());
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int type) {
            // attachToRoot is false, so the RecyclerView adds the row view itself.
            Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_login_domain, parent, false));
            return holder;
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        private Button mDomainButton;

        public Holder(View v) {
            super(v);
            mDomainButton = (Button) v.findViewById(R.id.domain_button);
        }

        public Button getDomainButton() {
            return mDomainButton;
        }
    }

}
