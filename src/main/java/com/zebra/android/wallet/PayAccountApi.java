package com.zebra.android.wallet;

import android.app.Activity;

import com.zebra.android.bo.Bank;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.RequestHelper;
import app.api.WalletApi;

import app.http.RequestResult;

import task.BaseAsyncTask;

/**
 * Adds a withdrawal account for the signed-in user from the add-account screens. The request runs
 * off the UI thread behind a loading dialog; on success the screen that asked finishes with
 * RESULT_OK (so the account list reloads), otherwise the server's message is shown and the screen
 * stays open for a correction.
 */
public class PayAccountApi
{
    /**
     * The account kinds sent as bankType: a bank card, or a PayPal account (no bank, no location).
     * WalletAccount.getBankType reports the same values.
     */
    public static final int BANK_TYPE_CARD = Bank.BankKind.TYPE_FIRST;
    public static final int BANK_TYPE_PAYPAL = Bank.BankKind.TYPE_SECOND;

    private PayAccountApi()
    {
    }

    public static void addBankAccount(Activity activity, String bankId, String name, String number,
            String location)
    {
        new AddPayAccountTask(activity, BANK_TYPE_CARD, bankId, name, number, location).executeTask();
    }

    public static void addPaypalAccount(Activity activity, String name, String number)
    {
        new AddPayAccountTask(activity, BANK_TYPE_PAYPAL, null, name, number, null).executeTask();
    }

    private static class AddPayAccountTask extends BaseAsyncTask<Void, Void, RequestResult>
    {
        private final Activity activity;
        private final int bankType;
        private final String bankId;
        private final String name;
        private final String number;
        private final String location;

        AddPayAccountTask(Activity activity, int bankType, String bankId, String name, String number,
                String location)
        {
            super(activity, null, true);
            this.activity = activity;
            this.bankType = bankType;
            this.bankId = bankId;
            this.name = name;
            this.number = number;
            this.location = location;
        }

        @Override
        protected RequestResult runInBackground(Void... params)
        {
            String userId = SessionManager2.getUserId(SessionManager.getSession(activity));
            return WalletApi.addPayAccount(activity, userId, bankType, bankId, name, number, location);
        }

        @Override
        protected void onPostExecute(RequestResult result)
        {
            super.onPostExecute(result);
            if (activity.isFinishing())
            {
                return;
            }
            if (result != null && result.isSuccess())
            {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else
            {
                RequestHelper.showResultError(activity, result);
            }
        }
    }
}
