package com.calsara.learning.db;

import static org.junit.Assert.assertEquals;

import com.calsara.learning.db.dao.SQLLiteUserTestDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The running user test is kept in learning.db for its expiry window, per user. */
@RunWith(RobolectricTestRunner.class)
public class UserTestDAOTest {
    @Test
    public void aStoredTestIsFoundForItsUserOnly() {
        SQLLiteUserTestDAO dao = new SQLLiteUserTestDAO(RuntimeEnvironment.getApplication());
        dao.persist(7, "asha");
        assertEquals(7, dao.getId("asha"));
        assertEquals(-1, dao.getId("ravi"));
    }
}
