/*
 * Carries a meal between screens as a Parcelable: id, name and recipe are fixed, and only the
 * favourite flag can change in memory. writeToParcel and the Parcel constructor must keep the same
 * field order, id, name, recipe, flag, or unparcelling yields mismatched values.
 */
package com.dallavel.diet.coreData;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A meal: its id, name and recipe text, and whether it is a favourite. The screens hand lists of
 * it on as "Meals_Data".
 */
public class meal implements Parcelable {

    private final int id;
    private final String name;
    private final String recipe;
    private boolean favorite;

    public meal(int id, String name, String recipe, boolean favorite) {
        this.id = id;
        this.name = name;
        this.recipe = recipe;
        this.favorite = favorite;
    }

    protected meal(Parcel in) {
        // Reads in the order writeToParcel writes; the flag comes back as an int, where 1 means
        // favourite and any other value means not.
        this(in.readInt(), in.readString(), in.readString(), in.readInt() == 1);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRecipe() {
        return recipe;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(recipe);
        // Written as 1 or 0 to match the int read in the Parcel constructor.
        dest.writeInt(favorite ? 1 : 0);
    }

    public static final Creator<meal> CREATOR = new Creator<meal>() {
        @Override
        public meal createFromParcel(Parcel in) {
            return new meal(in);
        }

        @Override
        public meal[] newArray(int size) {
            return new meal[size];
        }
    };
}
