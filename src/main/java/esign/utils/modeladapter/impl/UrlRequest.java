/*
 * Holds fields that are only written through setters; ApiModel.getJson serializes them with Gson,
 * so each field becomes a body property under its own name. Fields left null are left out, because
 * Gson skips nulls by default.
 */
package esign.utils.modeladapter.impl;

import esign.utils.modeladapter.model.ApiModel;

/** the form that asks the open api for its url list. */
public class UrlRequest extends ApiModel {

    private String sdkVersion;
    private String osName;
    private String apiVersion;
    private String equipId;
    private String projId;
    private String projSecret;
    private String httpType;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public void setProjId(String projId) {
        this.projId = projId;
    }

    public void setProjSecret(String projSecret) {
        this.projSecret = projSecret;
    }

    public void setHttpType(String httpType) {
        this.httpType = httpType;
    }
}
