/*
 * Offers the typed query itself as a dialable entry when the device has telephony and the whole
 * query looks like a phone number. There is no model list to search: one model with relevance 20
 * is built, plus a second with relevance 19 when the com.whatsapp package is installed and the
 * setting allows it. Telephony support and package presence are read once at construction.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.androidx.search.provider.SearchModels.PhoneModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneSearchAlgo extends BaseAlgorithm<PhoneModel> {
    /**
     * Anchored to the whole string: at least three characters, each a digit, space, '*', '+' or
     * '#', so "+1 555" matches but "555a" does not.
     */
    private final Pattern phonePattern = Pattern.compile("^[*+0-9# ]{3,}$");
    private final SearchSettings settings;
    private final boolean isWhatsappInstalled;
    private final boolean deviceIsPhone;

    public PhoneSearchAlgo(Context context) {
        super(new ArrayList<PhoneModel>());
        settings = SearchSettings.get(context);
        isWhatsappInstalled = Tool.isPackageInstalled(context, "com.whatsapp");
        deviceIsPhone = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    protected List<PhoneModel> getQueryResults(String query) {
        List<PhoneModel> models = new ArrayList<>();
        if (!deviceIsPhone) return models;
        if (phonePattern.matcher(query).find()){
            PhoneModel model = new PhoneModel(query);
            model.relevance = 20;
            model.setName(query, false);
            models.add(model);
            if (isWhatsappInstalled && settings.showWhatsApp()) {
                model = new PhoneModel(query);
                model.relevance = 19;
                model.setName(query, false);
                models.add(model);
            }
        }
        return models;
    }
}
