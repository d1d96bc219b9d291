/*
 * Declares user storage: bulk insert of light user details, a no-argument delete, and lookup by
 * name and password.
 */
package com.calsara.learning.db.dao;

import com.calsara.learning.model.UserDetailLightModel;

import java.util.List;

public interface UserDAO {

    void insertUsers(List<UserDetailLightModel> users);

    void deleteUsers();

    List<UserDetailLightModel> getUser(String userName, final String password);
}
