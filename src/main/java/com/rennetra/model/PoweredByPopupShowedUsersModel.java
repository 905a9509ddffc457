package com.rennetra.model;

public class PoweredByPopupShowedUsersModel {
    /**
     * These are boxed Long fields, so both are null until set. Unboxing an unset one throws
     * NullPointerException.
     */
    private Long mShowedUserID,
            mShowedDateTime;


    public Long getmShowedDateTime() {
        return mShowedDateTime;
    }

    public Long getmShowedUserID() {
        return mShowedUserID;
    }

    public void setmShowedDateTime(Long mShowedDateTime) {
        this.mShowedDateTime = mShowedDateTime;
    }

    public void setmShowedUserID(Long mShowedUserID) {
        this.mShowedUserID = mShowedUserID;
    }
}
