// Stand-in for com.sec.everglades.datastructure.HubStoreDataInfo of the Everglades hub library: the
// store info the hub app hands back (server URL, shop and channel ids, country and language codes),
// as StoreInfoParser.parse reads it. A value the store info lacks is null.
package com.sec.everglades.datastructure;

public class HubStoreDataInfo {
    private final String mServerUrl;
    private final String mShopId;
    private final String mChannelId;
    private final String mCountryCode;
    private final String mLanguageCode;

    public HubStoreDataInfo(String serverUrl, String shopId, String channelId, String countryCode,
            String languageCode) {
        mServerUrl = serverUrl;
        mShopId = shopId;
        mChannelId = channelId;
        mCountryCode = countryCode;
        mLanguageCode = languageCode;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public String getShopId() {
        return mShopId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }
}
