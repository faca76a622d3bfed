/*
 * Holds the SDK settings as one in-memory JSON object behind a lazily created shared instance, and
 * commit writes that object as text to meldenia/config under the app's files directory. Generic
 * opt accessors read a key by its Config constant, and the overloads with a default use it only
 * when the key is absent. Provider getters read one JSON array per provider: element 0 is a string
 * of '0'/'1' flag characters, one per feature, and later elements hold ids, keys or ';'-separated
 * lists. Some of those getters fall back to flat keys or to manifest meta-data, and one setter
 * flips a flag and commits at once.
 */
package com.meldenia.android.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.internal.Config;
import com.meldenia.android.sdk.internal.Http;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UzonePreferences {

    /**
     * Starts empty, and nothing here loads it from disk, so values exist only after put or after
     * callers fill the object returned by getSharedPreferences.
     */
    public JSONObject config = new JSONObject();
    private static UzonePreferences instance;

    private Context context;

    public UzonePreferences(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call and keeps that first Context; later calls ignore
     * their argument and return the same object.
     */
    public static UzonePreferences single(Context context) throws Exception {
        if (instance == null) {
            instance = new UzonePreferences(context);
        }

        return instance;
    }

    /**
     * Deletes any existing file first, then hands the whole object's string form to
     * Http.writeFile, so each commit writes the full current config rather than only the changed
     * keys.
     */
    public void commit() throws Exception {
        File config_file = new File(context.getFilesDir() +"/meldenia/config");
        if (config_file.exists()){
            config_file.delete();
        }
        Http.writeFile(config_file, config.toString());
    }

    /**
     * Returns the live object, not a copy, so edits made through it show up in every accessor and
     * in the next commit.
     */
    public JSONObject getSharedPreferences() {
        return this.config;
    }

    /**
     * Stores the value under the constant's name(). A JSONException, for example from a NaN or
     * infinite double, is only printed, and the key keeps its old value.
     */
    public void put(Config key,Object value) {
        try {
            this.config.put(key.name(),value);
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    public Object opt(Config key) {
        return this.config.opt(key.toString());
    }

    public boolean optBoolean(Config key) {
        return this.config.optBoolean(key.toString());
    }

    public String optString(Config key) {
        return this.config.optString(key.toString());
    }

    public int optInt(Config key) {
        return this.config.optInt(key.toString());
    }

    public Long optLong(Config key) {
        return this.config.optLong(key.toString());
    }

    public Double optDouble(Config key) {
        return this.config.optDouble(key.toString());
    }

    public JSONArray optJSONArray(Config key) {
        return this.config.optJSONArray(key.toString());
    }

    public JSONObject optJSONObject(Config key) {
        return this.config.optJSONObject(key.toString());
    }

    public Object optObject(Config key,Object defval) {
        Object v = this.config.opt(key.toString());
        if (v == null) {
            v = defval;
        }
        return v;
    }

    /**
     * The default applies only when the key is missing; a present value of another type goes
     * through optBoolean and yields false instead of defval.
     */
    public boolean optBoolean(Config key,Boolean defval) {
        if (this.config.opt(key.toString()) != null) {
            return this.config.optBoolean(key.toString());
        }
        return defval;
    }

    public String optString(Config key,String defval) {
        String v = defval;
        if (this.config.opt(key.toString()) != null) {
            v = this.config.optString(key.toString());
        }
        return v;
    }

    /**
     * The same rule applies here: a present but non-numeric value such as "abc" gives 0, not
     * defval.
     */
    public int optInt(Config key,int defval) {
        int v = defval;
        if (this.config.opt(key.toString()) != null) {
            v = this.config.optInt(key.toString());
        }
        return v;
    }

    public Long optLong(Config key,long defval) {
        long v = defval;
        if (this.config.opt(key.toString()) != null) {
            v = this.config.optLong(key.toString());
        }
        return v;
    }

    public Double optDouble(Config key,Double defval) {
        if (this.config.opt(key.toString()) != null) {
            return this.config.optDouble(key.toString());
        }
        return defval;
    }

    /**
     * Falls back when the key is missing or its value is not an array. defval must be a JSONArray
     * or null, or the cast throws ClassCastException.
     */
    public JSONArray optJSONArray(Config key,Object defval) {
        JSONArray v = this.config.optJSONArray(key.toString());
        if (v == null) v = (JSONArray) defval;
        return v;
    }

    public JSONObject optJSONObject(Config key,Object defval) {
        JSONObject v = this.config.optJSONObject(key.toString());
        if (v == null) v = (JSONObject) defval;
        return v;
    }

    /**
     * SDK CONFIG
     * */
    public boolean isDebug(){
        // Debug mode is on unless MODE_DEBUG is present in the config.
        return this.optBoolean(Config.MODE_DEBUG,true);
    }

    public String getAppCDNPath() {
        String cdn = this.optString(Config.APP_CDN_PATH);
        // A missing key makes optString return "", and that empty result is replaced by the
        // built-in URL.
        if (StringUtils.isEmpty(cdn)) {
            cdn = "http://www.sdkvendor.example/images/";
        }
        return cdn;
    }

    /**
     * FACEBOOK CONFIG
     * */
    public boolean isFacebookLoginEnabled() {
        // Reads flag character 0 of element 0 in the FACEBOOK array. If the array is missing,
        // element 0 is absent or the string is too short, the exception path reports enabled;
        // otherwise only '1' enables. With flags "101", login and share are on and app events are
        // off.
        char status = '0';
        try {
            status = this.optJSONArray(Config.FACEBOOK).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }
    /**
     * Uses the same scheme with flag character 1, so a flag string of just "1" throws here and
     * reports enabled.
     */
    public boolean isFacebookAppEventEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.FACEBOOK).getString(0).charAt(1);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }
    /**
     * Uses flag character 2; any read failure again counts as enabled.
     */
    public boolean isFacebookShareEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.FACEBOOK).getString(0).charAt(2);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }
    /**
     * Takes element 1 of the FACEBOOK array. If that read fails or the value is empty, it falls
     * back to the flat FACEBOOK_APP_ID key, which gives "" when absent.
     */
    public String getFacebookAppId() {
        String appId = "";
        try {
            appId = this.optJSONArray(Config.FACEBOOK).getString(1);
        }catch (Exception e){}

        if (StringUtils.isEmpty(appId)) {
            appId = this.optString(Config.FACEBOOK_APP_ID);
        }

        return appId;
    }
    public String getFacebookAppLink() {
        String appLink = "";
        try {
            appLink = this.optJSONArray(Config.FACEBOOK).getString(2);
        }catch (Exception e){}

        // An absent or empty element 2 gives the built-in link.
        if (StringUtils.isEmpty(appLink)) {
            appLink = "http://www.sdkvendor.example/";
        }

        return appLink;
    }

    /**
     * GOOGLE
     * */
    public boolean isGoogleLoginEnabled() {
        // In the GOOGLE flag string, character 0 is login, character 1 is in-app billing and
        // character 2 is games.
        char status = '0';
        try {
            status = this.optJSONArray(Config.GOOGLE).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    public boolean isGooglePlayIABEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.GOOGLE).getString(0).charAt(1);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other flag readers, a failure here reports disabled, so games stay off when there
     * is no GOOGLE array or no third flag character.
     */
    public boolean isGooglePlayGameEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.GOOGLE).getString(0).charAt(2);
        }catch (Exception e){
            return false;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    /**
     * Rewrites flag character 2 inside the stored array in place, puts the array back and commits
     * to disk at once. With no array it returns straight away. A flag string shorter than three
     * characters ends silently with nothing changed; if only the commit fails, memory already
     * holds the new flag.
     */
    public void setGooglePlayGameEnabled(boolean enabled){
        JSONArray google_config = this.optJSONArray(Config.GOOGLE);
        if (google_config == null){
            return;
        }
        try {
           char[] google_enable = google_config.getString(0).toCharArray();
            if(enabled){
                google_enable[2] = '1';
            }else {
                google_enable[2] = '0';
            }

            google_config.put(0, new String(google_enable));
            this.put(Config.GOOGLE, google_config);
            this.commit();

        } catch (Exception e){
            return;
        }
    }

    public String getGooglePlayIABRSAKey() {
        String rsa = "";
        try {
            rsa = this.optJSONArray(Config.GOOGLE).getString(1);
        }catch (Exception e){}

        // Falls back to the flat GOOGLE_PLAY_IAB_KEY when element 1 is unreadable or empty.
        if (StringUtils.isEmpty(rsa)) {
            rsa = this.optString(Config.GOOGLE_PLAY_IAB_KEY);
        }
        return rsa;
    }
    /**
     * ADJUST
     * */
    public boolean isAdjustEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.ADJUST).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }
        if (status == '1') {
            return true;
        }
        return false;
    }

    public boolean isAdjustEventsEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.ADJUST).getString(0).charAt(1);
        }catch (Exception e){
            return true;
        }
        if (status == '1') {
            return true;
        }
        return false;
    }

    /**
     * Adjust app token
     * Metadata 'AdjustAppToken'
     * @return Adjust app token
     */
    public String getAdjustAppToken() {
        // Falls back to manifest meta-data only when reading element 1 throws, so an empty string
        // stored there is returned as is. If the meta-data bundle is null the result stays "", and
        // if the bundle lacks the key, Bundle.getString returns null.
        String adjust_app_token = "";

        try {
            adjust_app_token = this.optJSONArray(Config.ADJUST).getString(1);
        }catch (Exception e){
            try {
                adjust_app_token = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("AdjustAppToken");
            }catch (Exception ee){}
        }
        return adjust_app_token;
    }

    /**
     * Adjust environment
     * Metadata 'AdjustEnvironment'
     * @return Adjust environment
     */
    public String getAdjustEnvironment() {
        // Element 2 of the array wins. Otherwise the manifest value is used, which is null if that
        // key is absent; the result is "sandbox" only if reading the meta-data itself throws.
        String adjust_environment = "sandbox";

        try {
            adjust_environment = this.optJSONArray(Config.ADJUST).getString(2);
        }catch (Exception e){
            try {
                adjust_environment = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("AdjustEnvironment");
            }catch (Exception ee){
                adjust_environment = "sandbox";
            }
        }
        return adjust_environment;
    }

    /**
     * Adjust event token
     * @return events token.
     */
    public String[] getAdjustEventTokens() {
        // From the array, element 3 is split on ';'. The flat fallback adds a leading comma before
        // splitting on ',', so when tokens exist entry 0 is empty and the tokens start at index 1:
        // "a,b" becomes ["", "a", "b"]. An empty value gives ",", which split turns into an empty
        // array because trailing empty strings are dropped.
        String[] events_token = {};

        try {
            events_token = this.optJSONArray(Config.ADJUST).getString(3).split(";");
        }catch (Exception e){
            try {
                String adjust_events_token = "," + this.optString(Config.ADJUST_EVENTTOKENS);
                events_token = adjust_events_token.split(",");
            }catch (Exception ee){}
        }
        return events_token;
    }

    /**
     * FLURRY
     * */
    public boolean isFlurryEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.FLURRY).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    public String getFlurryApiKey() {
        String flurry_key = "";
        try {
            flurry_key = this.optJSONArray(Config.FLURRY).getString(1);
        }catch (Exception e){}

        // Falls back to the flat FLURRY_API_KEY when element 1 is unreadable or empty.
        if (StringUtils.isEmpty(flurry_key)) {
            flurry_key = this.optString(Config.FLURRY_API_KEY);
        }

        return flurry_key;
    }

    /**
     * APPSFLYER
     * */
    public boolean isAppsFlyerEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.APPSFLYER).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    public String getAppsFlyerDev() {
        String appsflyer_dev_key = "";
        try {
            appsflyer_dev_key = this.optJSONArray(Config.APPSFLYER).getString(1);
        }catch (Exception e){}

        // Falls back to the flat APPSFLYER_DEV_KEY when element 1 is unreadable or empty.
        if (StringUtils.isEmpty(appsflyer_dev_key)) {
            appsflyer_dev_key = this.optString(Config.APPSFLYER_DEV_KEY);
        }

        return appsflyer_dev_key;
    }

    /**
     * CHARTBOOST
     * */
    public boolean isChartboostEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.CHARTBOOST).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    /**
     * The Chartboost id and signature have no flat-key fallback, so any failure gives "".
     */
    public String getChartboostAppId() {
        String chartboost_app_id = "";
        try {
            chartboost_app_id = this.optJSONArray(Config.CHARTBOOST).getString(1);
        }catch (Exception e){}

        return chartboost_app_id;
    }

    public String getChartboostAppSignature() {
        String chartboost_app_signature = "";
        try {
            chartboost_app_signature = this.optJSONArray(Config.CHARTBOOST).getString(2);
        }catch (Exception e){}

        return chartboost_app_signature;
    }

    /**
     * INMOBI
     * */
    public boolean isInMobiEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.INMOBI).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    /**
     * Has no flat-key fallback, so any failure gives "".
     */
    public String getInMobiPropertyId() {
        String inmobi_app_id = "";
        try {
            inmobi_app_id = this.optJSONArray(Config.INMOBI).getString(1);
        }catch (Exception e){}

        return inmobi_app_id;
    }

    /**
     * TAPJOY
     * */
    public boolean isTapjoyEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.TAPJOY).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    /**
     * Reads flag character 1 of the TAPJOY flag string.
     */
    public boolean isTapjoyPPEEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.TAPJOY).getString(0).charAt(1);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    public String getTapjoyAppId() {
        String tapjoy_app_id = "";
        try {
            tapjoy_app_id = this.optJSONArray(Config.TAPJOY).getString(1);
        }catch (Exception e){}

        return tapjoy_app_id;
    }

    public String getTapjoyAppSecretKey() {
        String tapjoy_secret = "";
        try {
            tapjoy_secret = this.optJSONArray(Config.TAPJOY).getString(2);
        }catch (Exception e){}

        return tapjoy_secret;
    }

    /**
     * Splits element 3 on ';'. Any failure gives an empty array, while an empty element gives [""]
     * with length 1.
     */
    public String[] getTapjoyPPEIDs() {
        String[] placementIds = new String[0];
        try {
            placementIds = this.optJSONArray(Config.TAPJOY).getString(3).split(";");
        }catch (Exception e){}

        return placementIds;
    }

    /**
     * ADCOLONY
     * */

    public boolean isAdcolonyEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.ADCOLONY).getString(0).charAt(0);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    /**
     * Reads flag character 1 of the ADCOLONY flag string.
     */
    public boolean isAdcolonyZoneEnabled() {
        char status = '0';
        try {
            status = this.optJSONArray(Config.ADCOLONY).getString(0).charAt(1);
        }catch (Exception e){
            return true;
        }

        if (status == '1') {
            return true;
        }
        return false;
    }

    public String getAdColonyAppId() {
        String adcolony_app_id = "";
        try {
            adcolony_app_id = this.optJSONArray(Config.ADCOLONY).getString(1);
        }catch (Exception e){}

        // Falls back to the flat ADCOLONY_APP_ID when element 1 is unreadable or empty.
        if (StringUtils.isEmpty(adcolony_app_id)) {
            adcolony_app_id = this.optString(Config.ADCOLONY_APP_ID);
        }

        return adcolony_app_id;
    }

    /**
     * Uses the same two-source scheme as getAdjustEventTokens: element 2 split on ';', or else
     * ADCOLONY_ZONE_IDS with a leading comma, so the zone ids start at index 1.
     */
    public String[] getAdColonyV4VCAdZones() {
        String[] adcolony_v4vc_zones = new String[0];
        try {
            adcolony_v4vc_zones = this.optJSONArray(Config.ADCOLONY).getString(2).split(";");
        }catch (Exception e){
            try {
                String adcolony_zone_ids = "," + this.optString(Config.ADCOLONY_ZONE_IDS);
                adcolony_v4vc_zones = adcolony_zone_ids.split(",");
            }catch (Exception ee){}
        }

        return adcolony_v4vc_zones;
    }
}
