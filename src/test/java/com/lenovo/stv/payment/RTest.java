package com.lenovo.stv.payment;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RTest {

    @Test
    public void theGivenIdsAreTheIdsOfTheAppsResources() throws Exception {
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Each id here must equal the id of the same name in the app's R. Hex makes a mismatch
            // easy to read.
            Class<?> appType = Class.forName("com.prilenor.tv.R$" + type.getSimpleName());
            for (Field field : type.getDeclaredFields()) {
                assertEquals(type.getSimpleName() + "." + field.getName(),
                        Integer.toHexString(field.getInt(null)), Integer.toHexString(appType.getField(field.getName()).getInt(null)));
                checked++;
            }
        }
        // The count catches an id that was dropped or added.
        assertEquals(136, checked);
    }
}
