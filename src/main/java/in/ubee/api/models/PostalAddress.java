/*
 * A plain address model. JsonMapper reads and writes its five fields under the keys in their
 * JsonField annotations. It can be built from an android.location.Address or from separate parts.
 */
package in.ubee.api.models;

import android.location.Address;

import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonableBase;

/**
 * A postal address that can be stored and sent (android.location.Address is neither).
 */
public class PostalAddress extends JsonableBase {
    private static final long serialVersionUID = 1L;

    @JsonField(key = "postal_code")
    private String postalCode;
    @JsonField(key = "street")
    private String street;
    @JsonField(key = "city")
    private String city;
    @JsonField(key = "state")
    private String state;
    @JsonField(key = "country")
    private String country;

    public PostalAddress() {
    }

    public PostalAddress(Address address) {
        // Maps thoroughfare to street, locality to city and the country code, not the country
        // name, to country.
        this(address.getPostalCode(), address.getThoroughfare(), address.getLocality(), address.getCountryCode());
        // State comes from the admin area, and the four-part constructor leaves it null.
        this.state = address.getAdminArea();
    }

    public PostalAddress(String postalCode, String street, String city, String country) {
        this.postalCode = postalCode;
        this.street = street;
        this.city = city;
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }
}
