package com.priviren.xcloud.datebases;

import android.content.Context;

import com.priviren.xcloud.model.xcloud.User;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;
import java.util.List;

/**
 * The accounts that logged in on this phone.
 */
public class UserHelper extends DBHepler {

    public UserHelper(Context context) {
        super(context);
    }

    /**
     * Stores the user as the latest one to log in (every save comes from a login or a logout of
     * the current user).
     */
    public void saveOrUpdate(User user) throws DbException {
        user.setLastLoginDate(new Date());
        synchronized (UserHelper.class) {
            dbUtils.saveOrUpdate(user);
        }
    }

    public void delete(String userId) throws DbException {
        synchronized (UserHelper.class) {
            dbUtils.deleteById(User.class, userId);
        }
    }

    /** The remembered users, the latest login first. */
    public List<User> getAllLoginUser() throws DbException {
        return dbUtils.findAll(Selector.from(User.class).where("is_remeber", "=", true)
                .orderBy("last_login_date", true));
    }

    /** The user of the latest login, remembered or not; null when none. */
    public User getLastLoginUser() throws DbException {
        return dbUtils.findFirst(Selector.from(User.class).orderBy("last_login_date", true));
    }
}
