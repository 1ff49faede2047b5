/*
 * Supplies the fat-scale hooks for the shared user manager screen. It loads the current user and
 * the account's other users, and switches the current user in AppManager, the view and shared
 * preferences. It also deletes a user's rows, measurements and local icon file, and records low
 * user ids in a JSON cache of deleted ids.
 */
package com.calnovex.pelbenix.fitbrick.ui.fat;

import android.net.Uri;

import com.norrilor.lib.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnovex.pelbenix.fitbrick.data.AppManager;
import com.calnovex.pelbenix.fitbrick.data.FatUserData;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseUserManagerFragment;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashSet;

public class FatUserManagerFragment extends BaseUserManagerFragment<FatUserData> {
    @Override
    protected void initUser() {
        mUser = AppManager.getInstance().getFatUser();
        // The other users are queried with the current user's account and user ids.
        mOtherUsers =  mActivity.getDatabaseManager().queryFatUsers(mUser.getAccountId(), mUser.getUserId());
    }

    @Override
    protected void notifyUserChanged(FatUserData user) {
        //App Manager
        AppManager.getInstance().setFatUser(user);
        mUser = user;
        refreshCurrentUser();
        //SharedPref
        mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), user.getUserId()).apply();

    }

    @Override
    protected void deleteUserLocal(FatUserData user) {
        //DB
        mActivity.getDatabaseManager().deleteFatUser(user.getAccountId(), user.getUserId());
        // Both the user row and that user's measurement data are removed.
        mActivity.getDatabaseManager().deleteFatDataByUser(user.getAccountId(), user.getUserId());

        //处理文件
        if (isLocal(user.getIconUri()))
            FileUtils.deleteLocalFile(Uri.parse(user.getIconUri()));

        //编号小于 1073741823 的用户，记录其已删除的 id
        if (user.getUserId() < 1073741823) {
            //缓存已删除的用户id
            // The cache is a JSON set of ids. An empty string means nothing is cached yet, and the
            // set ignores an id already present.
            String delString = mAppSharedPref.getString("DeletedUserIdCache", "");
            HashSet<Integer> deletedIds;
            //兼容已有的缓存
            if (delString.isEmpty())
                deletedIds = new HashSet<>();
            else
                deletedIds = new Gson().fromJson(delString, new TypeToken<HashSet<Integer>>() {}.getType());
            deletedIds.add(user.getUserId());
            // The whole set is serialized back and replaces the previous cache string.
            mAppSharedPref.edit().putString("DeletedUserIdCache", new Gson().toJson(deletedIds)).apply();
        }
    }

    private boolean isLocal(String uri) {
        // "Default" marks a built-in icon with no file to delete; otherwise only a uri whose
        // scheme matches the image loader's file scheme counts as local.
        if (uri.equals("Default"))
            return false;
        if ((Uri.parse(uri).getScheme()).equals(ImageDownloader.Scheme.FILE.toString()))
            return true;
        return false;
    }
}
