/*
 * Holds the data for one key row and notifies data binding when its visibility and removal flags
 * change. The setters for showInfo, showKeyRemoveCheckBox and removeKey each call
 * notifyPropertyChanged with their property id so that bound views refresh. The layout reads
 * alias, info and callback through their getters.
 */
package com.radiusnetworks.radbeacon;

import android.util.Log;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

public class KeysViewModel extends BaseObservable {
    private String alias;
    private String info;
    @Bindable
    private boolean showInfo;
    @Bindable
    public boolean showKeyRemoveCheckBox;
    private RadBeaconEKeyManagementActivity.keyViewCallback callback;
    private boolean removeKey;

    public KeysViewModel(String alias, String info, RadBeaconEKeyManagementActivity.keyViewCallback callback) {
        this.callback = callback;
        this.alias = alias;
        this.info = info;
    }

    public void setShowKeyRemoveCheckBox(boolean val) {
        showKeyRemoveCheckBox = val;
        notifyPropertyChanged(BR.showKeyRemoveCheckBox);
    }

    public boolean getShowKeyRemoveCheckBox() {
        return showKeyRemoveCheckBox;
    }

    @Bindable
    public String getAlias() {
        Log.d("Keys View Model", "Key alias:" + alias);
        return alias;
    }

    @Bindable
    public String getInfo() {
        return info;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Bindable
    public RadBeaconEKeyManagementActivity.keyViewCallback getCallback() {
        return callback;
    }

    @Bindable
    public boolean isRemoveKey() {
        return removeKey;
    }

    public void setRemoveKey(boolean val) {
        removeKey = val;
        notifyPropertyChanged(BR.removeKey);
    }

    /**
     * Turns the boolean into a visibility constant the layout can bind directly: true gives
     * View.VISIBLE and false gives View.GONE.
     */
    @Bindable
    public int getShowInfo() {
        return showInfo ? View.VISIBLE : View.GONE;
    }

    public void setShowInfo(boolean val) {
        showInfo = val;
        notifyPropertyChanged(BR.showInfo);
    }
}
