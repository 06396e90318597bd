/*
 * Quiz player record: identity strings plus a total score and five per-subject counters. It is
 * Parcelable, with writeToParcel and the package-private Parcel constructor handling the same
 * eleven fields in the same order. UserDao stores it and rebuilds it column by column. addPoints
 * adds to the counters, while setPoints overwrites them, as UserDao does when loading.
 */
package utils;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    public static final Parcelable.Creator CREATOR = new UserCreator();

    /**
     * Starts empty and the public constructor never sets it, so a new user keeps "" until setId.
     */
    private String id = "";
    private String name;
    private String email;
    private String facebookId;
    /**
     * The constructor overwrites this default with whatever it is given, null included, which is
     * why getPhotoUrl maps null back to "".
     */
    private String photoUrl = "";
    private int score;
    private int informatica;
    private int historia;
    private int geografia;
    private int dh;
    private int matematica;

    public User(String name, String email, String facebookId, String photoUrl) {
        this.name = name;
        this.email = email;
        this.facebookId = facebookId;
        this.photoUrl = photoUrl;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both, or every later value shifts.
     */
    User(Parcel source) {
        id = source.readString();
        name = source.readString();
        email = source.readString();
        facebookId = source.readString();
        photoUrl = source.readString();
        score = source.readInt();
        informatica = source.readInt();
        historia = source.readInt();
        geografia = source.readInt();
        dh = source.readInt();
        matematica = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(facebookId);
        dest.writeString(photoUrl);
        dest.writeInt(score);
        dest.writeInt(informatica);
        dest.writeInt(historia);
        dest.writeInt(geografia);
        dest.writeInt(dh);
        dest.writeInt(matematica);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Increments rather than replaces: points of 2 added to a score of 5 give 7, and each subject
     * counter grows the same way.
     */
    public void addPoints(int points, int informaticaP, int historiaP, int geografiaP, int dhP, int matematicaP) {
        score += points;
        informatica += informaticaP;
        historia += historiaP;
        geografia += geografiaP;
        dh += dhP;
        matematica += matematicaP;
    }

    public void setPoints(int score, int informatica, int historia, int geografia, int dh, int matematica) {
        this.score = score;
        this.informatica = informatica;
        this.historia = historia;
        this.geografia = geografia;
        this.dh = dh;
        this.matematica = matematica;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getFacebookId() { return facebookId; }
    public String getPhotoUrl() { return photoUrl == null ? "" : photoUrl; }
    public int getScore() { return score; }
    public int getInformatica() { return informatica; }
    public int getHistoria() { return historia; }
    public int getGeografia() { return geografia; }
    public int getDh() { return dh; }
    public int getMatematica() { return matematica; }
}
