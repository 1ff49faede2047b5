/*
 * Manages baby users. initUser takes the current baby user from AppManager and loads baby users
 * from the database by that user's account and user id. notifyUserChanged updates AppManager, the
 * field and the display, and persists the new user id. deleteUserLocal removes the user and their
 * data from the database.
 */
package com.calnovex.pelbenix.fitbrick.ui.baby;

import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.BabyUserData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseUserManagerFragment;

public class BabyUserManagerFragment extends BaseUserManagerFragment<BabyUserData> {


    @Override
    protected void initUser() {
        mUser = AppManager.getInstance().getBabyUser();
        mOtherUsers = mActivity.getDatabaseManager().queryBabyUsers(mUser.getAccountId(), mUser.getUserId());
    }

    @Override
    protected void notifyUserChanged(BabyUserData newUser) {
        AppManager.getInstance().setBabyUser(newUser);
        mUser = newUser;
        refreshCurrentUser();
        // The key is the scale name plus "LastUser", the same key BabyUserSetFragment writes when
        // a user is created.
        mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), newUser.getUserId()).apply();
    }

    @Override
    protected void deleteUserLocal(BabyUserData deleteUser) {
        // The user row and that user's measurements are both deleted by account id and user id.
        mActivity.getDatabaseManager().deleteBabyUser(deleteUser.getAccountId(), deleteUser.getUserId());
        mActivity.getDatabaseManager().deleteBabyDataByUser(deleteUser.getAccountId(), deleteUser.getUserId());
    }

}
