/*
 * Keeps two lookups of parameter key names. alterKeysByDevice replaces the shared static Keys
 * array with the list that Attributes.getAttrParam returns for a number chosen by the device's
 * company code. showParamDialog answers whether a key is in a fixed set of nine keys, building
 * that set on first use.
 */
package com.calnovex.pelbenix.fitbrick.utils;

import com.norrilor.scale.Attributes;
import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;
import com.calnovex.pelbenix.fitbrick.data.DeviceData;

import java.util.HashSet;

public class AppKeys {
    /**
     * Starts empty and stays empty until alterKeysByDevice runs; a company code that matches no
     * case leaves the previous array in place.
     */
    public static String[] Keys = {};

    public static void alterKeysByDevice(DeviceData data) {
        // A null device gets the same list as the first company case.
        if (data == null) {
            Keys = Attributes.getAttrParam(17);
        } else {
            switch (data.getCompanyCode()) {
                case AppAgreementCompat.Company_CalnoVex:
                    Keys = Attributes.getAttrParam(17);
                    break;

                case AppAgreementCompat.Company_LeYi:
                    Keys = Attributes.getAttrParam(15);
                    break;

                case AppAgreementCompat.Company_YiLai:
                    Keys = Attributes.getAttrParam(9);
                    break;
            }
        }
    }


    private static HashSet<String> paramDialogKeys;

    public static boolean showParamDialog(String key) {
        if (paramDialogKeys == null) {
            paramDialogKeys = new HashSet<>();
            paramDialogKeys.add("weight");
            paramDialogKeys.add("fat");
            paramDialogKeys.add("moisture");
            paramDialogKeys.add("muscle");
            paramDialogKeys.add("bone");
            paramDialogKeys.add("bmr");
            paramDialogKeys.add("bmi");
            paramDialogKeys.add("visceral_fat");
            paramDialogKeys.add("protein");
        }
        // Matching is exact and case-sensitive, so "Weight" is not found; a null key gives false.
        return paramDialogKeys.contains(key);
    }
}
