package com.pingplusplus.nocard.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Card from a Parcel, for Card.CREATOR.
 */
class CardInfoCreator implements Parcelable.Creator<Card> {

    @Override
    public Card createFromParcel(Parcel source) {
        return new Card(source);
    }

    @Override
    public Card[] newArray(int size) {
        return new Card[size];
    }
}
