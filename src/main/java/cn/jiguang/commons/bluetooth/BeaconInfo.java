/*
 * Carries the advertisement data of one scanned Bluetooth device, moves it through Android Parcels
 * and turns it into a sparse JSON object. Several fields use a sentinel to mean no value, and
 * toJson writes a key only when its field holds a real value. The address and flags fields travel
 * in the Parcel but never reach the JSON.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Beacon广播数据
 */
public final class BeaconInfo implements Parcelable {
    public static final Creator<BeaconInfo> CREATOR = new BeaconInfoCreator();

    private String address = "";
    /**
     * -1 marks no flags, and toJson writes adv_f only for 0 or more.
     */
    private int advFlag = -1;
    private String name = "";
    private List<Integer> manIds = new ArrayList<>();
    private String sData = "";
    private List<String> sUuids = new ArrayList<>();
    /**
     * Integer.MIN_VALUE marks no value, because any other int, negatives included, is treated as a
     * value to report.
     */
    private int tpl = Integer.MIN_VALUE;
    private int flags;
    /**
     * pphy and sphy count as present only when positive, so 0 is left out of the JSON.
     */
    private int pphy;
    private int sphy;
    /**
     * Unlike the other fields, isC is always written to the JSON, 0 included.
     */
    private int isC;
    private List<String> oUuidsK = new ArrayList<>();
    private List<String> sUuidsK = new ArrayList<>();

    public BeaconInfo() {
    }

    /**
     * Keys vary from beacon to beacon. With all defaults plus tpl set to 5, the result is
     * {"tpl":5,"isC":0}, because the empty name, data and lists and the non-positive phy values
     * are all skipped.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (advFlag >= 0) {
            jsonObject.put("adv_f", advFlag);
        }
        if (name != null && !name.isEmpty()) {
            jsonObject.put("name", name);
        }
        if (manIds != null && !manIds.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (Integer manId : manIds) {
                jsonArray.put(manId);
            }
            jsonObject.put("man_id", jsonArray);
        }
        if (sData != null && !sData.isEmpty()) {
            jsonObject.put("s_data", sData);
        }
        if (sUuids != null && !sUuids.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (String sUuid : sUuids) {
                jsonArray.put(sUuid);
            }
            jsonObject.put("s_uuids", jsonArray);
        }
        if (tpl != Integer.MIN_VALUE) {
            jsonObject.put("tpl", tpl);
        }
        if (pphy > 0) {
            jsonObject.put("pphy", pphy);
        }
        if (sphy > 0) {
            jsonObject.put("sphy", sphy);
        }
        jsonObject.put("isC", isC);
        if (oUuidsK != null && !oUuidsK.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (String oUuid : oUuidsK) {
                jsonArray.put(oUuid);
            }
            jsonObject.put("o_uuids_k", jsonArray);
        }
        if (sUuidsK != null && !sUuidsK.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (String sUuid : sUuidsK) {
                jsonArray.put(sUuid);
            }
            jsonObject.put("s_uuids_k", jsonArray);
        }
        return jsonObject;
    }

    public final int getAdvFlag() {
        return advFlag;
    }

    public final String getName() {
        return name;
    }

    public final List<Integer> getManIds() {
        return manIds;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getSData() {
        return sData;
    }

    public final List<String> getSUuids() {
        return sUuids;
    }

    public final int getTpl() {
        return tpl;
    }

    public final int getPphy() {
        return pphy;
    }

    public final int getSphy() {
        return sphy;
    }

    public final int getIsC() {
        return isC;
    }

    public final List<String> getOUuidsK() {
        return oUuidsK;
    }

    public final List<String> getSUuidsK() {
        return sUuidsK;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor field for field. manIds uses
        // writeList while the three string lists use writeStringList, and each needs its paired
        // reader.
        dest.writeString(address);
        dest.writeInt(advFlag);
        dest.writeString(name);
        dest.writeList(manIds);
        dest.writeString(sData);
        dest.writeStringList(sUuids);
        dest.writeInt(tpl);
        dest.writeInt(this.flags);
        dest.writeInt(pphy);
        dest.writeInt(sphy);
        dest.writeInt(isC);
        dest.writeStringList(oUuidsK);
        dest.writeStringList(sUuidsK);
    }

    public BeaconInfo(Parcel in) {
        address = in.readString();
        advFlag = in.readInt();
        name = in.readString();
        // readList fills an existing list rather than returning one, so a fresh list is made
        // before reading into it.
        manIds = new ArrayList<>();
        in.readList(manIds, Integer.class.getClassLoader());
        sData = in.readString();
        // createStringArrayList pairs with writeStringList and returns a new list each time.
        sUuids = in.createStringArrayList();
        tpl = in.readInt();
        flags = in.readInt();
        pphy = in.readInt();
        sphy = in.readInt();
        isC = in.readInt();
        oUuidsK = in.createStringArrayList();
        sUuidsK = in.createStringArrayList();
    }

    public final void setAdvFlag(int advFlag) {
        this.advFlag = advFlag;
    }

    public final void setTpl(int tpl) {
        this.tpl = tpl;
    }

    public final void setPphy(int pphy) {
        this.pphy = pphy;
    }

    public final void setSphy(int sphy) {
        this.sphy = sphy;
    }

    public final void setIsC(int isC) {
        this.isC = isC;
    }

    /**
     * null becomes an empty string, which toJson then treats as absent.
     */
    public final void setName(String name) {
        if (name == null) {
            name = "";
        }
        this.name = name;
    }

    public final void setSData(String sData) {
        if (sData == null) {
            sData = "";
        }
        this.sData = sData;
    }

    /**
     * The list setters store the given reference without a null check, which is why toJson tests
     * each list for null before use.
     */
    public final void setSUuidsK(List<String> sUuidsK) {
        this.sUuidsK = sUuidsK;
    }

    public final void setManIds(List<Integer> manIds) {
        this.manIds = manIds;
    }

    public final void setSUuids(List<String> sUuids) {
        this.sUuids = sUuids;
    }
}
