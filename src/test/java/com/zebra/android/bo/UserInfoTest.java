package com.zebra.android.bo;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void aUserInfoKeepsItsLabelsThroughAParcel() {
        Label label = new Label();
        label.setId(7);
        User user = new User();
        user.setUserId("u1");
        user.setLabels(Collections.singletonList(label));
        Parcel parcel = Parcel.obtain();
        new UserInfo(user).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        UserInfo read = UserInfo.CREATOR.createFromParcel(parcel);

        assertEquals(7, read.getLabels().get(0).getId());
        assertEquals("u1", read.getUserId());
    }
}
