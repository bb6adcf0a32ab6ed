package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's game request: what the request dialog sends.
 */
public class GameRequestContent {
    /**
     * Only SEND is here; the SDK's ActionType has more, such as ASKFOR and TURN.
     */
    public enum ActionType { SEND }

    public enum Filters { APP_NON_USERS }

    private String mTitle;
    private String mMessage;
    private ActionType mActionType;
    private String mData;
    private String mTo;
    private Filters mFilters;

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public String getData() {
        return mData;
    }

    public String getTo() {
        return mTo;
    }

    public Filters getFilters() {
        return mFilters;
    }

    public static class Builder {
        private final GameRequestContent mContent = new GameRequestContent();

        public Builder setTitle(String title) {
            mContent.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mContent.mMessage = message;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            mContent.mActionType = actionType;
            return this;
        }

        public Builder setData(String data) {
            mContent.mData = data;
            return this;
        }

        public Builder setTo(String to) {
            mContent.mTo = to;
            return this;
        }

        public Builder setFilters(Filters filters) {
            mContent.mFilters = filters;
            return this;
        }

        /**
         * Gives the same instance each call, so later setters change it; the SDK builds a new one.
         */
        public GameRequestContent build() {
            return mContent;
        }
    }
}
