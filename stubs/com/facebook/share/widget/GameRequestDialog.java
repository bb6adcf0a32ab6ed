package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog: shows the request's fields as extras; an
 * ok answer carries "request" (its id) and "to" (the recipients' ids).
 */
public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.GAME_REQUEST_CODE);
    }

    @Override
    protected Intent toIntent(GameRequestContent content) {
        // The action and extras are this stub's own; the SDK's dialog shows Facebook's request UI
        // instead.
        return new Intent("com.facebook.GAME_REQUEST")
                .putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage())
                .putExtra("action_type", String.valueOf(content.getActionType()))
                .putExtra("data", content.getData())
                .putExtra("to", content.getTo())
                .putExtra("filters", String.valueOf(content.getFilters()));
    }

    @Override
    protected Result toResult(Intent data) {
        ArrayList<String> to = data.getStringArrayListExtra("to");
        return new Result(data.getStringExtra("request"), to == null ? new ArrayList<>() : to);
    }

    public static class Result {
        private final String mRequestId;
        private final List<String> mRequestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            mRequestId = requestId;
            mRequestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRequestRecipients;
        }
    }
}
