package com.bridato.syncdrive.android.model.nab.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridato.syncdrive.android.model.nab.util.ComplexPreferences;
import com.bridato.syncdrive.android.model.util.AccountSummaryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The contacts backup account as the sign-up flow knows it: its id (lcid), whether it must still
 * be provisioned, its plan (featureCode) among the available plans (features), the online storage
 * it uses (sizeSelected, bytes) and its e-mail address. Stored as JSON in the "ch_prefs"
 * preferences under "sign_up_object_13_5".
 */
public class SignUpObject implements Parcelable {

    /** Key of the stored object in the "ch_prefs" preferences. */
    public static final String PREFERENCE_KEY = "sign_up_object_13_5";

    public String lcid;

    public boolean needProvision;

    public String featureCode;

    public ArrayList<Feature> features = new ArrayList<Feature>();

    public long sizeSelected;

    public String email;

    public String accountName;

    public SignUpObject() {
    }

    public SignUpObject(String lcid, boolean needProvision, String featureCode, ArrayList<Feature> features) {
        this.lcid = lcid;
        this.needProvision = needProvision;
        this.featureCode = featureCode;
        if (features != null) {
            this.features = features;
        }
    }

    /**
     * Reads a GET_ACCOUNT_SUMMARY result (lcid, needProvision, email, accountName, featureCode,
     * available_feature_codes) into a new object, keeps the storage used already known, and
     * stores it with the lcid in the "ch_prefs" preferences.
     */
    @SuppressWarnings("unchecked")
    public static SignUpObject parseSignUpGetAccountSummaryResponse(Context context, Map<String, Object> response) {
        ArrayList<Feature> features = new ArrayList<Feature>();
        Object featureCodes = response.get("available_feature_codes");
        if (featureCodes instanceof Hashtable) {
            AccountSummaryUtils.addFeatures(features, (Hashtable<String, Hashtable>) featureCodes);
        }
        Object needProvision = response.get("needProvision");
        SignUpObject signUpObject = new SignUpObject((String) response.get("lcid"),
                Boolean.TRUE.equals(needProvision) || "true".equals(needProvision),
                AccountSummaryUtils.getFeatureCode(response), features);
        signUpObject.email = (String) response.get("email");
        signUpObject.accountName = (String) response.get("accountName");

        ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(context, "ch_prefs",
                Context.MODE_PRIVATE);
        SignUpObject stored = preferences.getObject(PREFERENCE_KEY, SignUpObject.class);
        if (stored != null) {
            signUpObject.sizeSelected = stored.sizeSelected;
        }
        preferences.putObject(PREFERENCE_KEY, signUpObject);
        preferences.commit();
        context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE).edit().putString("lcid", signUpObject.lcid)
                .apply();
        return signUpObject;
    }

    /**
     * The plans ordered by quota, smallest first; the last one is the highest plan.
     */
    public List<Feature> getSortedFeatures() {
        List<Feature> sorted = new ArrayList<Feature>(features);
        Collections.sort(sorted, new Comparator<Feature>() {
            @Override
            public int compare(Feature lhs, Feature rhs) {
                return lhs.quota < rhs.quota ? -1 : (lhs.quota == rhs.quota ? 0 : 1);
            }
        });
        return sorted;
    }

    /**
     * The account's current plan among the features, null when it is not listed.
     */
    public Feature getExistingFeature() {
        for (Feature feature : features) {
            if (feature.featureCode != null && feature.featureCode.equals(featureCode)) {
                return feature;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lcid);
        dest.writeInt(needProvision ? 1 : 0);
        dest.writeString(featureCode);
        dest.writeTypedList(features);
        dest.writeLong(sizeSelected);
        dest.writeString(email);
        dest.writeString(accountName);
    }

    public static final Parcelable.Creator<SignUpObject> CREATOR = new Parcelable.Creator<SignUpObject>() {
        @Override
        public SignUpObject createFromParcel(Parcel source) {
            SignUpObject signUpObject = new SignUpObject();
            signUpObject.lcid = source.readString();
            signUpObject.needProvision = source.readInt() == 1;
            signUpObject.featureCode = source.readString();
            source.readTypedList(signUpObject.features, Feature.CREATOR);
            signUpObject.sizeSelected = source.readLong();
            signUpObject.email = source.readString();
            signUpObject.accountName = source.readString();
            return signUpObject;
        }

        @Override
        public SignUpObject[] newArray(int size) {
            return new SignUpObject[size];
        }
    };
}
