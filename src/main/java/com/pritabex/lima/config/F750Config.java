package com.pritabex.lima.config;

public class F750Config extends BlackboxConfig {
    protected static final String TAG = F750Config.class.getSimpleName();

    /**
     * Integer codes for each setting; the numbers are the stored values, so they must not be
     * renumbered.
     */
    public static class Define {
        /// <값의 범위> - 1 : 사용, 0 : 사용안함
        public static final class Use {
            public static final int NOT_USE = 0;
            public static final int USE = 1;
        }

        /// <값의 범위> - 1 : 켜짐, 0 : 꺼짐
        public static final class OnOff {
            public static final int OFF = 0;
            public static final int ON = 1;
        }

        /// <값의 범위> - 6 : 6h, 12 : 12h, 24 : 24h, 48 : 48h
        public static final class OffTimer {
            public static final int H06 = 6;
            public static final int H12 = 12;
            public static final int H24 = 24;
            public static final int H48 = 48;
        }

        /// <값의 범위> - 0 : 11.6V ~ 7 : 12.3V
        public static final class LowVoltage12 {
            /**
             * Codes are indexes, not voltages: 0 means 11.6V and each step adds 0.1V, so code 4 is
             * 12.0V.
             */
            public static final int V11_6 = 0;
            public static final int V11_7 = 1;
            public static final int V11_8 = 2;
            public static final int V11_9 = 3;
            public static final int V12_0 = 4;
            public static final int V12_1 = 5;
            public static final int V12_2 = 6;
            public static final int V12_3 = 7;
        }

        /// <값의 범위> - 0 : 23.2V ~ 7 : 24.6V
        public static final class LowVoltage24 {
            /**
             * Codes are indexes, not voltages: 0 means 23.2V and each step adds 0.2V, so code 4 is
             * 24.0V.
             */
            public static final int V23_2 = 0;
            public static final int V23_4 = 1;
            public static final int V23_6 = 2;
            public static final int V23_8 = 3;
            public static final int V24_0 = 4;
            public static final int V24_2 = 5;
            public static final int V24_4 = 6;
            public static final int V24_6 = 7;
        }

        /// <값의 범위> - 1 : R-FHD, 2 : F-HD, 3 : 2CH, 4 : 2CH-HD
        public static final class PartitionType {
            public static final int TYPE_A = 1;
            public static final int TYPE_B = 2;
            public static final int TYPE_C = 3;
            public static final int TYPE_D = 4;

            /**
             * TYPE_CONT and TYPE_EVENT are aliases, so they always equal TYPE_A (1) and TYPE_B
             * (2); changing either A or B moves them too.
             */
            public static final int TYPE_CONT = TYPE_A;
            public static final int TYPE_EVENT = TYPE_B;
        }

        /// <값의 범위>
        ///  0 : 50kph, 1 : 60kph, 2 : 80kph, 3 : 100kph
        public static final class LDWSSpeed {
            /**
             * Codes are indexes 0 to 3, not speeds; KPH100 is 3, not 100.
             */
            public static final int KPH50 = 0;
            public static final int KPH60 = 1;
            public static final int KPH80 = 2;
            public static final int KPH100 = 3;
        }

        /// <값의 범위> - 0 : 낮음, 1 : 중간, 2 : 높음
        public static final class LDWSSensitivity {
            public static final int INSENSITIVITY = 0;    // 낮음
            public static final int NORMAL = 1;            // 중간
            public static final int SENSITIVITY = 2;    // 높음
        }

        /// <값의 범위> - 1 : Very insensitive, 2 : insensitive, 3 : Normal, 4 : Sensitive, 5 : Very Sensitive
        public static final class Sensitivity {
            /**
             * This scale starts at 1, unlike LDWSSensitivity and FCWSSensitivity, which start at
             * 0.
             */
            public static final int VERY_INSENSITIVITY = 1;    // Very insensitive
            public static final int INSENSITIVITY = 2;        // insensitive
            public static final int NORMAL = 3;                // Normal
            public static final int SENSITIVITY = 4;        // Sensitive
            public static final int VERY_SENSITIVITY = 5;    // Very Sensitive
        }

        /// <값의 범위>
        /// 0: Insensitive,
        /// 1: Normal,
        /// 2: Sensitive
        public static final class FCWSSensitivity {
            /**
             * Values are 0 to 2 as in LDWSSensitivity; declaration order does not matter.
             */
            public static final int NORMAL = 1;            // 중간
            public static final int INSENSITIVITY = 0;    // 낮음
            public static final int SENSITIVITY = 2;    // 높음
        }

        /// <값의 범위>
        /// 0: Off,
        /// 1: Low,
        /// 3: Normal,
        /// 5: High
        public static final class MotionSensitivity {
            /**
             * Values skip 2 and 4, so a check such as value <= NORMAL includes OFF and
             * INSENSITIVITY only.
             */
            public static final int OFF = 0;
            public static final int INSENSITIVITY = 1;    // 낮음
            public static final int NORMAL = 3;            // 중간
            public static final int SENSITIVITY = 5;    // 높음
        }

        /// <값의 범위> - 0 : 어둡다, 1 : 기본, 2 : 밝다
        public static final class Brightness {
            public static final int DARK = 0;
            public static final int NORMAL = 1;
            public static final int BRIGHT = 2;
        }

        /// <값의 범위> - VGA : 1, HD : 2, FHD : 3
        public static final class VideoResolution {
            public static final int VGA = 1;
            public static final int HD = 2;
            public static final int FHD = 3;
        }

        /// <값의 범위> - 0 : english, 1 : france, 2 : Russian,  4 : spain,
        public static final class Language {
            /**
             * The codes skip 3, so they cannot be used as a contiguous array index.
             */
            public static final int ENGLISH = 0;
            public static final int FRENCH = 1;
            @Deprecated
            public static final int RUSSIAN = 2;
            public static final int SPANISH = 4;
        }

        /// <값의 범위> - 1 : 2초, 2 : 3초, 3 : 5초, 4 : 7초, 0 : 사용안함
        public static final class SecurityLed {
            /**
             * M_1 to M_4 are codes for 2, 3, 5 and 7 seconds per the range note, not the seconds
             * themselves.
             */
            public static final int DISABLE = 0;
            public static final int M_1 = 1;
            public static final int M_2 = 2;
            public static final int M_3 = 3;
            public static final int M_4 = 4;
        }

        /// <값의 범위> - 0 : 안전운전음성안내 무음,
        /// 1 : 안전운전 음성안내(낮음),
        /// 2 : 안전운전 음성안내(중간),
        /// 3 : 안전운전 음성안내(높음)
        public static final class VoiceVolume {
            public static final int VO_0 = 0;
            public static final int VO_1 = 1;
            public static final int VO_2 = 2;
            public static final int VO_3 = 3;
        }

        /// <값의 범위> - 0 : DST_OFF(Daylight Saving Time Off), 1 : DST_ON(Daylight Saving Time On)
        public static final class DaylightOffset {
            public static final int OFF = 0;
            public static final int ON = 1;
        }

        /// <값의 범위> - 0 : kph, 1 : mph
        public static final class SpeedUnit {
            public static final int KPH = 0;
            public static final int MPH = 1;
        }

        /// <값의 범위> - 0 : Sedan, 1 : SUV, 2 : Truck
        public static final class VehicleType {
            public static final int SEDAN = 0;
            public static final int SUV = 1;
            public static final int TRUCK = 2;
        }

        /// <값의 범위> - 0 : OFF, 1 : Motion detect, 2 : Time Record
        public static final class ParkingMode {
            /**
             * TIME_LAPSE is code 2, which the range note calls Time Record.
             */
            public static final int NOT_USE = 0;
            public static final int MOTION_DETECT = 1;
            public static final int TIME_LAPSE = 2;
        }
    }

}
