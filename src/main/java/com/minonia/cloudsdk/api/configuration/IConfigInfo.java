package com.minonia.cloudsdk.api.configuration;

import android.net.Uri;

import java.util.List;

/**
 * The configuration downloaded by IConfigurationManager, read value by value. Each typed getter
 * converts the value stored under the key.
 */
public interface IConfigInfo {

    public Object getValue(EConfigInfoKey key);

    public Object getValue(String key);

    public List<?> getListOfValues(EConfigInfoKey key);

    public Integer getIntValue(EConfigInfoKey key);

    public Long getLongValue(EConfigInfoKey key);

    public Float getFloatValue(EConfigInfoKey key);

    public Boolean getBooleanValue(EConfigInfoKey key);

    public String getStringValue(EConfigInfoKey key);

    public Uri getUriValue(EConfigInfoKey key);
}
