/*
 * Turns an Android CellInfo into a CellInfoResult: signal strength, cell id, area code, MCC, MNC,
 * PLMN, network generation, radio type and operator name. parseCellInfo picks a branch by the
 * concrete CellInfo type and runs raw values through the valid* helpers, so out-of-range or
 * unavailable readings become 0. If no string form of MCC and MNC was available, it then builds
 * the PLMN from the numbers.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.text.TextUtils;

import java.util.Locale;

public final class CellInfoUtils {
    /**
     * Keeps dBm within -140..0; anything else, including Integer.MAX_VALUE, becomes 0. For
     * example, -95 stays and 5 becomes 0.
     */
    private static int validRssi(int value) {
        if (value == Integer.MAX_VALUE || value == Integer.MIN_VALUE) return 0;
        if (value < -140 || value > 0) return 0;
        return value;
    }

    /**
     * Accepts the 16-bit range 0..65535, so 70000 becomes 0. Used for GSM/WCDMA/TD-SCDMA LAC, LTE
     * TAC and CDMA network id.
     */
    private static int validLac(int value) {
        if (value == -1 || value == Integer.MAX_VALUE || value == Integer.MIN_VALUE) return 0;
        if (value < 0 || value > 65535) return 0;
        return value;
    }

    /**
     * Accepts 1..999, so 0 is rejected here but kept by validMnc; 460 stays as is.
     */
    private static int validMcc(int value) {
        if (value == Integer.MAX_VALUE || value == -1) return 0;
        if (value <= 0 || value > 999) return 0;
        return value;
    }

    /**
     * Same range as validMcc except that 0 is kept.
     */
    private static int validMnc(int value) {
        if (value == Integer.MAX_VALUE || value == -1) return 0;
        if (value < 0 || value > 999) return 0;
        return value;
    }

    // NR cell ids are 36-bit, others 28-bit
    private static long validCellId(long value, boolean isNr) {
        if (value == -1 || value == Integer.MAX_VALUE || value == Long.MAX_VALUE) return 0L;
        if (value == Integer.MIN_VALUE || value == Long.MIN_VALUE) return 0L;
        if (value < 0) return 0L;
        if (isNr) {
            return value <= 68719476735L ? value : 0L;
        }
        return value <= 268435455 ? value : 0L;
    }

    /**
     * Returns null for null input or any Throwable while reading. It also returns null when MCC,
     * MNC, area code and cell id all end up 0, which covers types no branch matches, such as
     * CellInfoNr below API 29.
     */
    public static CellInfoResult parseCellInfo(CellInfo cellInfo) {
        if (cellInfo == null) {
            return null;
        }

        int sdkVer = Build.VERSION.SDK_INT;
        CellInfoResult result = new CellInfoResult();

        try {
            if (cellInfo instanceof CellInfoGsm) {
                CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                CellSignalStrengthGsm signal = gsm.getCellSignalStrength();
                CellIdentityGsm identity = gsm.getCellIdentity();

                result.signalDbm = validRssi(signal.getDbm());
                result.cellId = validCellId(identity.getCid(), false);
                result.areaCode = validLac(identity.getLac());

                // From API 28 the string getters are used; they also fill plmn directly, keeping
                // leading zeros. Below API 28 the int getters leave plmn unset, and it is built
                // further down.
                if (sdkVer >= Build.VERSION_CODES.P) {
                    setMccMnc(result, identity.getMccString(), identity.getMncString());
                } else {
                    result.mcc = validMcc(identity.getMcc());
                    result.mnc = validMnc(identity.getMnc());
                }

                result.networkGeneration = "2G";
                result.radioType = "gsm";
                if (sdkVer >= Build.VERSION_CODES.P) {
                    result.operatorName = trimOperator(identity.getOperatorAlphaLong());
                }

            } else if (cellInfo instanceof CellInfoLte) {
                CellInfoLte lte = (CellInfoLte) cellInfo;
                CellSignalStrengthLte signal = lte.getCellSignalStrength();
                CellIdentityLte identity = lte.getCellIdentity();

                result.signalDbm = validRssi(signal.getDbm());
                result.cellId = validCellId(identity.getCi(), false);
                result.areaCode = validLac(identity.getTac());

                if (sdkVer >= Build.VERSION_CODES.P) {
                    setMccMnc(result, identity.getMccString(), identity.getMncString());
                } else {
                    result.mcc = validMcc(identity.getMcc());
                    result.mnc = validMnc(identity.getMnc());
                }

                result.networkGeneration = "4G";
                result.radioType = "lte";
                if (sdkVer >= Build.VERSION_CODES.P) {
                    result.operatorName = trimOperator(identity.getOperatorAlphaLong());
                }

            } else if (cellInfo instanceof CellInfoWcdma) {
                CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                CellSignalStrengthWcdma signal = wcdma.getCellSignalStrength();
                CellIdentityWcdma identity = wcdma.getCellIdentity();

                result.signalDbm = validRssi(signal.getDbm());
                result.cellId = validCellId(identity.getCid(), false);
                result.areaCode = validLac(identity.getLac());

                if (sdkVer >= Build.VERSION_CODES.P) {
                    setMccMnc(result, identity.getMccString(), identity.getMncString());
                } else {
                    result.mcc = validMcc(identity.getMcc());
                    result.mnc = validMnc(identity.getMnc());
                }

                result.networkGeneration = "3G";
                result.radioType = "wcdma";
                if (sdkVer >= Build.VERSION_CODES.P) {
                    result.operatorName = trimOperator(identity.getOperatorAlphaLong());
                }

            } else if (cellInfo instanceof CellInfoCdma) {
                CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                CellSignalStrengthCdma signal = cdma.getCellSignalStrength();
                CellIdentityCdma identity = cdma.getCellIdentity();

                result.signalDbm = validRssi(signal.getDbm());
                result.cellId = validCellId(identity.getBasestationId(), false);
                result.areaCode = validLac(identity.getNetworkId());
                // No MCC or MNC is read for CDMA. The empty plmn stays empty, because the
                // derivation below needs mcc > 0.
                result.mcc = 0;
                result.mnc = 0;
                result.networkGeneration = "3G";
                result.radioType = "cdma2000";

                if (sdkVer >= Build.VERSION_CODES.P) {
                    result.operatorName = trimOperator(identity.getOperatorAlphaLong());
                }
                result.plmn = "";

            } else if (sdkVer >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                CellInfoNr nr = (CellInfoNr) cellInfo;
                CellSignalStrength signal = nr.getCellSignalStrength();
                // CellInfoNr.getCellIdentity is typed as the general CellIdentity, hence the cast.
                CellIdentityNr identity = (CellIdentityNr) nr.getCellIdentity();

                result.signalDbm = validRssi(signal.getDbm());
                result.cellId = validCellId(identity.getNci(), true);

                int tac = identity.getTac();
                // NR TAC is 24-bit, so it gets its own 0..16777215 check instead of validLac's
                // 16-bit one.
                result.areaCode = (tac == Integer.MAX_VALUE || tac < 0 || tac > 0xFFFFFF) ? 0 : tac;

                setMccMnc(result, identity.getMccString(), identity.getMncString());

                result.networkGeneration = "5G";
                result.radioType = "nr";
                result.operatorName = trimOperator(identity.getOperatorAlphaLong());

            } else if (sdkVer >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoTdscdma) {
                CellInfoTdscdma tdscdma = (CellInfoTdscdma) cellInfo;
                CellSignalStrength signal = tdscdma.getCellSignalStrength();
                CellIdentityTdscdma identity = tdscdma.getCellIdentity();

                result.signalDbm = validRssi(signal.getDbm());
                result.cellId = validCellId(identity.getCid(), false);
                result.areaCode = validLac(identity.getLac());

                setMccMnc(result, identity.getMccString(), identity.getMncString());

                result.networkGeneration = "3G";
                result.radioType = "tdscdma";
                result.operatorName = trimOperator(identity.getOperatorAlphaLong());
            }

            // Branches that never set plmn, such as the pre-28 paths, leave it null. Turning it
            // into "" lets the check below rebuild it.
            if (result.plmn == null) {
                result.plmn = "";
            }

        } catch (Throwable t) {
            return null;
        }

        if (TextUtils.isEmpty(result.plmn)) {
            int mcc = result.mcc;
            int mnc = result.mnc;
            // MCC 460 with MNC 1 gives "46001", and MNC 11 gives "46011". Other MCCs append the
            // MNC unpadded: 310 and 260 give "310260", and 234 with 5 gives "2345".
            if (mcc > 0 && mnc >= 0) {
                if (mcc == 460) {
                    result.plmn = (mnc == 11) ? "46011" : String.format(Locale.US, "%03d%02d", mcc, mnc);
                } else {
                    result.plmn = String.format(Locale.US, "%03d", mcc) + mnc;
                }
            } else {
                result.plmn = "";
            }
        }
        // Null is returned even when a signal strength was read.
        if (!(result.mcc != 0 || result.mnc != 0 || result.areaCode != 0 || result.cellId != 0)) {
            return null;
        }

        return result;
    }

    /**
     * Returns "" for null or empty input, so operatorName set through this method is never null.
     */
    private static String trimOperator(CharSequence operator) {
        if (operator == null || TextUtils.isEmpty(operator.toString())) {
            return "";
        }
        return operator.toString().trim();
    }

    /**
     * Parsed values are stored without the valid* range checks. plmn is the raw string
     * concatenation, so "460" and "01" give "46001". If either parse fails, both numbers become 0
     * and plmn keeps its earlier value.
     */
    private static void setMccMnc(CellInfoResult result, String mcc, String mnc) {
        try {
            if (!TextUtils.isEmpty(mcc)) {
                result.mcc = Integer.parseInt(mcc);
            } else {
                result.mcc = 0;
            }
            if (!TextUtils.isEmpty(mnc)) {
                result.mnc = Integer.parseInt(mnc);
            } else {
                result.mnc = 0;
            }
            result.plmn = (mcc != null && mcc.length() != 0 && mnc != null && mnc.length() != 0) ? mcc + mnc : "";
        } catch (NumberFormatException e) {
            result.mcc = 0;
            result.mnc = 0;
        }
    }
}
