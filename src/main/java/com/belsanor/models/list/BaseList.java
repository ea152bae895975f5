/*
 * An ArrayList that also tracks paging state: page size, current page starting at 1, and the total
 * item count. addAll copies that state from the incoming list before appending its items,
 * canFetchMoreItems compares the current page with total divided by size, and moveToNextPage
 * advances the page. Parceling writes and reads the three counters in one fixed order.
 */
package com.belsanor.models.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.belsanor.models.checkers.Checker;

import java.util.ArrayList;
import java.util.Collection;

public class BaseList<T> extends ArrayList<T> implements Parcelable {

    private int mSizePerPage = 0;
    private int mPage = 1;
    private int mTotalItems = 0;

    public int getTotalItems() {
        return mTotalItems;
    }

    public void setTotalItems(int mTotalItems) {
        this.mTotalItems = mTotalItems;
    }

    public int getSizePerPage() {
        return mSizePerPage;
    }

    public void setSizePerPage(int mSizePerPage) {
        this.mSizePerPage = mSizePerPage;
    }

    public int page() {
        return mPage;
    }

    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    @Override
    public void clear() {
        super.clear();
        // Resets paging to its initial values along with the elements, so the next addAll sets
        // page size afresh.
        mPage = 1;
        mSizePerPage = 0;
        mTotalItems = 0;
    }

    @Override
    public boolean addAll(Collection<? extends T> newList) {
        // newList must be a BaseList or the cast throws ClassCastException; page and total always
        // come from it, but page size is taken only while this list's own is 0, so the first batch
        // fixes it until clear().
        mPage = ((BaseList) newList).mPage;

        if (mSizePerPage == 0) {
            mSizePerPage = ((BaseList) newList).mSizePerPage;
        }

        mTotalItems = ((BaseList) newList).mTotalItems;
        return super.addAll(newList);
    }

    public Boolean canFetchMoreItems() {
        Boolean bol = false;

        int nPagens = 0;
        // Integer division: 250 total at 100 per page gives 2, so pages 1 and 2 return true and
        // page 3 false; fewer than 100 total gives 0 and false. A size of 0 skips the division and
        // also returns false.
        if (mSizePerPage != 0)
            nPagens = mTotalItems / mSizePerPage;

        if (nPagens == 0)
            bol = false;
        else if (nPagens >= mPage)
            bol = true;

        return bol;
    }

    int nextPage() {
        return mPage + 1;
    }

    public void moveToNextPage() {
        int nPage = nextPage();
        mPage = nPage;
    }

    public boolean contains(T object, Checker<T> criterion) {

        // Scans from the last element down and returns at the first element the criterion matches
        // against object.
        int aux = this.size() - 1;
        while (aux >= 0) {
            if (criterion.check(this.get(aux), object)) {
                return true;
            }
            aux--;
        }
        return false;
    }

    protected BaseList(Parcel in) {
        // Read order must match writeToParcel: size per page, page, then total.
        mSizePerPage = in.readInt();
        mPage = in.readInt();
        mTotalItems = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSizePerPage);
        dest.writeInt(mPage);
        dest.writeInt(mTotalItems);
    }

    public BaseList() {
    }

    public static final Parcelable.Creator<BaseList> CREATOR = new Parcelable.Creator<BaseList>() {
        @Override
        public BaseList createFromParcel(Parcel in) {
            return new BaseList(in);
        }

        @Override
        public BaseList[] newArray(int size) {
            return new BaseList[size];
        }
    };

}
