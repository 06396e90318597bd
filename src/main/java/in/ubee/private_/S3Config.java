/*
 * JSON-mapped holder of the S3 form-upload settings; each JsonField key names the JSON field its
 * value is read from. isReady requires the URL and all three credential fields, while prefix may
 * stay empty.
 */
package in.ubee.private_;

import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonableBase;

/**
 * Where and with which credentials the crowd-sourcing logs are posted to S3 (an HTML-form upload:
 * access key id, policy and its signature). Read from crowdsourcing.conf; empty until then.
 */
public class S3Config extends JsonableBase {
    private static final long serialVersionUID = 1L;

    @JsonField(key = "upload_url")
    private String uploadUrl;
    @JsonField(key = "access_key_id")
    private String accessKeyId;
    @JsonField(key = "policy")
    private String policy;
    @JsonField(key = "signature")
    private String signature;
    @JsonField(key = "prefix")
    private String prefix = "";

    public S3Config() {
    }

    public boolean isReady() {
        // prefix is left out of this check.
        return !Validator.isEmpty(uploadUrl) && !Validator.isEmpty(accessKeyId) && !Validator.isEmpty(policy)
                && !Validator.isEmpty(signature);
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getPrefix() {
        return prefix != null ? prefix : "";
    }
}
