/*
 * Holds the protocol's enums and maps model strings to AmbaModel constants. parseModel turns a
 * reported model string into a constant. AmbaModel's own methods turn it back into display,
 * product or prefix strings, and classify its series. The remaining enums are shared value sets
 * for connection state, disconnection reasons, transfer errors and notifications. The connector
 * reports its outcomes with AmbaDisconnectionReason values.
 */
package com.pritabex.lima.amba.protocol;

public class Enums {

    /**
     * Fixed constant that parseModel never returns; it does not fall back to it on null or
     * unmatched input.
     */
    static public final AmbaModel DEFAULT_MODEL = AmbaModel.F800PRO;

    /**
     * Exact, case-sensitive match on the whole string. A null value or any unmatched string yields
     * UnknownModel, so callers never get null back.
     */
    static public AmbaModel parseModel(final String value) {
        if (value == null) {
            return AmbaModel.UnknownModel;
        } else {
            switch (value) {
                case "DVR-F800PRO":
                    return AmbaModel.DVR_F800PRO;
                case "F200PRO":
                    return AmbaModel.F200PRO;
                case "F800PRO":
                    return AmbaModel.F800PRO;
                case "F200":
                    return AmbaModel.F200;
                // Two inputs map to F800: the combined "F800;F750" string and plain "F800". A lone
                // "F750" maps to F750 further down.
                case "F800;F750":
                case "F800":
                    return AmbaModel.F800;
                case "DVR-C310":
                    return AmbaModel.DVR_C310;
                case "DVR-C320":
                    return AmbaModel.DVR_C320;
                case "DVR-C440":
                    return AmbaModel.DVR_C440;
                case "DVR-F200":
                    return AmbaModel.DVR_F200;
                case "Q800PRO":
                    return AmbaModel.Q800PRO;
                case "QA100":
                    return AmbaModel.QA100;
                case "F750":
                    return AmbaModel.F750;
                case "F770":
                    return AmbaModel.F770;
                case "U1000":
                    return AmbaModel.U1000;
                case "IB01":
                    return AmbaModel.IB01;
                case "X350":
                    return AmbaModel.X350;
                case "BLADE":
                    return AmbaModel.BLADE;
                case "PDR800FR":
                    return AmbaModel.PDR800FR;
                case "FA200":
                    return AmbaModel.FA200;
                case "T1000":
                    return AmbaModel.T1000;
                case "DR-S3-VW":
                    return AmbaModel.DR_S3_VW;
                case "DR-S2-VW":
                    return AmbaModel.DR_S2_VW;
                case "DR-S5-VW":
                    return AmbaModel.DR_S5_VW;
                case "DR-SJP4":
                    return AmbaModel.DR_SJP4;
                // The underscore and hyphen spellings both give DR_SFT2. The QUANTUM_4K cases
                // below accept both spellings the same way.
                case "DR_SFT2":
                case "DR-SFT2":
                    return AmbaModel.DR_SFT2;
                case "DR-SFT4":
                    return AmbaModel.DR_SFT4;
                case "DR-SAR4":
                    return AmbaModel.DR_SAR4;
                case "DR-SAB4":
                    return AmbaModel.DR_SAB4;
                case "DR-SPG4":
                    return AmbaModel.DR_SPG4;
                case "DR-SCT4":
                    return AmbaModel.DR_SCT4;
                case "DR-SDS4":
                    return AmbaModel.DR_SDS4;
                case "DC-H1-FG":
                    return AmbaModel.DC_H1_FG;
                case "DC-M1-FG":
                    return AmbaModel.DC_M1_FG;
                case "BLACK_M1G":
                    return AmbaModel.BLACK_M1G;
                case "T700":
                    return AmbaModel.T700;
                case "T700QT5ESI":
                    return AmbaModel.T700QT5ESI;
                case "T700QT5JSM":
                    return AmbaModel.T700QT5JSM;
                case "QUANTUM-4K":
                case "QUANTUM_4K":
                    return AmbaModel.QUANTUM_4K;
                case "STEALTH":
                    return AmbaModel.STEALTH;
                case "EM1":
                    return AmbaModel.EM1;
                case "M1":
                    return AmbaModel.M1;
                case "M3":
                    return AmbaModel.M3;
                case "DR1-F":
                    return AmbaModel.DR1_F;
                case "DR2-F":
                    return AmbaModel.DR2_F;
                case "F3000":
                    return AmbaModel.F3000;
                case "F790":
                    return AmbaModel.F790;
                case "DRS-BY1":
                    return AmbaModel.DRS_BY1;
                default:
                    return AmbaModel.UnknownModel;
            }
        }
    }
    /**
     * For every constant parseModel can return, parseModel(toString()) gives the same constant
     * back. For example, DR_S3_VW becomes "DR-S3-VW", which parses back to DR_S3_VW. No input
     * string maps to Null, IB01_AU, Count, Safe or Remote.
     */
    static public enum AmbaModel
    {
        Null,
        UnknownModel,
        F750,
        F770,
        IB01,
        X350,
        IB01_AU,

        F800,
        Count,

        Safe,
        F800PRO,
        Remote,

        FA200,
        F200,
        F3000,

        F200PRO,
        DVR_F800PRO,
        DVR_F200,
        DVR_C440,

        Q800PRO,
        QA100,

        DC_H1_FG,
        DC_M1_FG,
        BLACK_M1G,

        U1000,
        T700,

        QUANTUM_4K,

        EM1,
        M1,
        M3,

        DR_SFT2,
        T700QT5ESI,
        STEALTH,

        DVR_C310,
        DVR_C320,

        BLADE,

        F790,
        T700QT5JSM,

        DR1_F,
        DR2_F,

        T1000,

        DR_S2_VW,
        DR_S5_VW,
        DR_S3_VW,

        DR_SJP4,
        DR_SFT4,
        DR_SAR4,
        DR_SAB4,
        DR_SPG4,
        DR_SCT4,
        DR_SDS4,

        PDR800FR,
        DRS_BY1;

        /**
         * True for exactly eleven constants: the four T-prefixed models plus the seven DR_S*4
         * models. Every other constant, including UnknownModel, gives false.
         */
        public boolean isT700Series() {
            switch (this) {
                case T700:
                case T1000:
                case T700QT5ESI:
                case T700QT5JSM:
                case DR_SJP4:
                case DR_SFT4:
                case DR_SAR4:
                case DR_SAB4:
                case DR_SPG4:
                case DR_SCT4:
                case DR_SDS4:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Returns a fixed name prefix for eight constants, and the four DVR_ constants here share
         * one prefix. All other models return null, so callers must check for null before using
         * the result.
         */
        public String wifiPrefix() {
            switch (this) {
                case DR_SPG4:
                    return "Peugeot_";
                case DR_SCT4:
                    return "Citroen_";
                case DR_SDS4:
                    return "DS_";
                case DVR_F800PRO:
                case DVR_F200:
                case DVR_C310:
                case DVR_C320:
                    return "Alpine_";
                case EM1:
                    return "EM1_";
                default:
                    return null;
            }
        }

        /**
         * replaceAll treats "_" as a regex, but the underscore has no special meaning, so every
         * underscore becomes a hyphen. BLACK_M1G is the one exception and keeps its underscore,
         * which matches the "BLACK_M1G" case in parseModel.
         */
        @Override
        public String toString(){
            if(this != BLACK_M1G) {
                return super.toString().replaceAll("_", "-");
            }
            else {
                return super.toString();
            }
        }

        /**
         * Same as toString, except QUANTUM_4K also keeps its underscore and gives "QUANTUM_4K".
         * parseModel accepts that form too.
         */
        public String toProductName(){
            if(this != BLACK_M1G && this != QUANTUM_4K) {
                return super.toString().replaceAll("_", "-");
            }
            else {
                return super.toString();
            }
        }

        /**
         * BLACK_M1G is shown as "M1", the same text the M1 constant produces. This name therefore
         * cannot tell the two apart, and parseModel("M1") returns M1.
         */
        public String toDisplayName(){
            if(this == BLACK_M1G) {
                return "M1";
            }
            else {
                return super.toString().replaceAll("_", "-");
            }
        }
    }

    /**
     * Two parallel groups of four: the Client-prefixed states and the plain states, each running
     * not-connected, connecting, connected, disconnecting.
     */
    static public enum AmbaConnectionState {
        ClientNotConnected,
        ClientConnecting,
        ClientConnected,
        ClientDisconnecting,
        NotConnected,
        Connecting,
        Connected,
        Disconnecting
    }

    /**
     * Nothing marks success: BinarySocketConnector.run reports it once the data socket opens.
     * Count is the last constant.
     */
    static public enum AmbaDisconnectionReason {
        Nothing,
        Unknown,
        ByUser,
        ConnectionFailure,
        ReaderStreamError,
        WriterStreamError,
        ResponseError,
        TimeoutExpired,
        SystemTimeout,
        RequestTimeout,
        WiFiNotEnabled,
        NoWiFi,
        InvalidSsid,
        NoLocalIpAddress,
        ServerShutdown,
        ServerError,
        ResetWiFi,
        BurnFirmware,
        WifiOff,
        Count
    }

    static public enum AmbaDownloadError {
        Nothing,
        InsufficientMemory,
        ServerReportedFailure,
    }

    static public enum AmbaUploadError {
        Nothing,
        InsufficientMemory,
        UserCanceled,
        ServerReportedFailure,
    }

    static public enum AmbaNotification {
        UnknownError,
        StartingConversation,
        RearCamDisconnection,
        FileDownloadComplete,
        FileDownloadFail,
        Timeout,
        ModelDetected,
        Count
    }
}
