/*
 * Wraps a flat settings record held in one byte array and exposes each named field at a fixed
 * offset, either as a 4-byte little-endian int or as a fixed-width zero-terminated string. Every
 * getter goes through readInt or readString and every setter through writeInt or writeString, so
 * all access works directly on the shared array and nothing is cached. The highest int field ends
 * at byte 520, and no method checks bounds, so a shorter array makes those accessors throw
 * ArrayIndexOutOfBoundsException. getCopy and equals let a caller keep an untouched snapshot, edit
 * the live record and then compare the two by content.
 */
package com.pritabex.lima.amba.core;

import com.pritabex.lima.util.Logger;

import java.util.Arrays;

public class AmbaSetting {
	/**
	 * The constructor stores the caller's array reference as is, so writes through the setters are
	 * visible to whoever passed the array in, and the reverse.
	 */
	private byte[] data;

	public AmbaSetting (byte[] data) {
		this.data = data;
	}

	/**
	 * Assembles four bytes lowest first (little-endian), so bytes 2C 01 00 00 give 0x012C = 300,
	 * and FF FF FF FF gives -1 because the fourth byte lands in the sign bit.
	 */
	private int readInt (int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int tmp =  data[offset + i];
			// Java bytes are signed, so 0xFF reads as -1; adding 256 turns it back into 255,
			// otherwise the sign-extended value would set all the upper bits when ORed in.
			if (tmp < 0) tmp += 256;
			value |= tmp << (i * 8) ;
		}				
		// Logs every read, so each getter call produces one verbose log line.
		Logger.v( "Setting", "getInt("+ offset + ") = " + value);
		return value;
	}	
		
	private String readString(int offset, int len) {
		// Decodes with the platform default charset. trim removes leading and trailing characters
		// at or below a space, which includes zero padding at the end of the field.
		return new String(data, offset, len).trim();
	}

	private void writeInt (int offset, int value) {
		StringBuilder sb = new StringBuilder();
		sb.append("setInt(" + offset + ", "+ value+")");
		// Mirrors readInt: the low byte goes to offset, the next to offset+1, and so on, so 300 is
		// stored as 2C 01 00 00 and reads back unchanged.
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte)(value & 0xff);
			// The log line carries the decimal value followed by the stored bytes in hex, in the
			// same low-to-high order they were written.
			sb.append(String.format("%02X", data[offset+i]));
			// The shift is arithmetic, but only the four low bytes are ever stored, so a negative
			// value still round-trips; for example, -1 is written as FF FF FF FF.
			value >>= 8;
		}
		Logger.v("Setting", sb.toString());
	}	
		
	private void writeString(int offset, int len, String value) {
		// Encodes with the platform default charset, so the number of bytes can exceed the number
		// of characters.
		byte[] source = value.getBytes();
		int copy_len = source.length;
		// Reserves the last byte of the field for the terminator. With len 16, a 20-byte input
		// keeps 15 bytes and writes the zero at offset+15; an exactly 16-byte input is also cut to
		// 15.
		if (copy_len >= len) copy_len = len - 1;
		System.arraycopy(source, 0, this.data, offset, copy_len);		
		// An empty string writes only this zero at offset; bytes after the terminator are left as
		// they were.
		data[offset + copy_len] = 0;
	}

	/**
	 * Two settings are equal when their arrays hold the same bytes in the same order. Identity and
	 * the order in which fields were set do not matter.
	 */
	@Override
	public boolean equals(Object src) {
		if (src == null) return false;
		if (src instanceof AmbaSetting == false) return false; 
		byte[] src_data = ((AmbaSetting)src).data;
		return Arrays.equals(data, src_data);
	}

	/**
	 * Returns the live array, not a copy, so edits made through it change this object's fields
	 * immediately.
	 */
	public byte[] getBytes() {
		return data;
	}

	/**
	 * Copies every byte into a new array, so setters on the copy leave this object unchanged, and
	 * equals can later compare the edited copy against the original.
	 */
	public AmbaSetting getCopy() {
		byte[] data = new byte[this.data.length];
		System.arraycopy(this.data, 0, data, 0, this.data.length);
		return new AmbaSetting (data);
	}

	/**
	 * Each int getter reads 4 bytes starting at the given offset. Neighbouring int fields sit 4
	 * bytes apart, such as 116, 120 and 124.
	 */
	public int get_acceleration_sensor() {
		return readInt(120);
	}

	public int get_adas_car_high() {
		return readInt(468);
	}

	public int get_audio_ment_volume() {
		return readInt(112);
	}

	public int get_audio_record() {
		return readInt(100);
	}

	public int get_audio_record_volume() {
		return readInt(104);
	}

	public int get_av_out_mode() {
		return readInt(128);
	}

	public int get_battery_12v_R_off() {
		return readInt(204);
	}

	public int get_battery_24v_R_off() {
		return readInt(208);
	}

	public int get_battery_auto_set() {
		return readInt(432);
	}

	/**
	 * This field occupies bytes 4 to 7, right after the checksum at bytes 0 to 3 and before the
	 * first string field at byte 8.
	 */
	public int get_cfg_struct_version() {
		return readInt(4);
	}

	public int get_checksum() {
		return readInt(0);
	}

	public int get_cur_language() {
		return readInt(428);
	}

	public int get_date_format() {
		return readInt(412);
	}

	public int get_daylight_offset() {
		return readInt(376);
	}

	public int get_driving_guide_version() {
		return readInt(224);
	}

	/**
	 * Offset 516 is the highest field in the layout, so it reads bytes 516 to 519, and this getter
	 * needs an array of at least 520 bytes.
	 */
	public int get_driving_shock() {
		return readInt(516);
	}

	public int get_enable_av_out() {
		return readInt(124);
	}

	public int get_enable_driving_guide() {
		return readInt(116);
	}

	public int get_enable_format_sd() {
		return readInt(220);
	}

	public int get_fcmd_onoff() {
		return readInt(492);
	}

	public int get_fcws_frontal_sensitivity() {
		return readInt(488);
	}

	public int get_fcws_onoff() {
		return readInt(484);
	}

	public int get_front_brightness() {
		return readInt(64);
	}

	public int get_front_constrast() {
		return readInt(68);
	}

	public int get_front_framerate() {
		return readInt(56);
	}

	public int get_front_quality() {
		return readInt(60);
	}

	public int get_front_resolution() {
		return readInt(52);
	}

	public int get_front_shapness() {
		return readInt(72);
	}

	public int get_gmt_offset() {
		return readInt(372);
	}

	public int get_hd_resolution() {
		return readInt(504);
	}

	public int get_lcd_brightness() {
		return readInt(420);
	}

	public int get_lcd_off_timer() {
		return readInt(424);
	}

	public int get_ldws_depart_Sensitivity() {
		return readInt(452);
	}

	public int get_ldws_depart_speed() {
		return readInt(480);
	}

	public int get_ldws_detect() {
		return readInt(440);
	}

	public int get_ldws_left_depart_Sensitivity() {
		return readInt(472);
	}

	public int get_ldws_offset_bottom() {
		return readInt(448);
	}

	public int get_ldws_offset_top() {
		return readInt(444);
	}

	public int get_ldws_onoff() {
		return readInt(500);
	}

	public int get_ldws_righ_depart_Sensitivity() {
		return readInt(476);
	}

	public int get_llws_onoff() {
		return readInt(496);
	}

	public int get_local_id() {
		return readInt(460);
	}

	public int get_low_vol_shutdown() {
		return readInt(464);
	}

	/**
	 * This field covers bytes 356 to 371, ending exactly where the int at 372 begins.
	 */
	public String get_micom_version() {
		return readString(356, 16);
	}

	public int get_parking_acceleration_sensor() {
		return readInt(176);
	}

	public int get_parking_front_framerate() {
		return readInt(156);
	}

	public int get_parking_front_motion_region() {
		return readInt(188);
	}

	public int get_parking_front_quality() {
		return readInt(160);
	}

	public int get_parking_front_resolution() {
		return readInt(152);
	}

	public int get_parking_mode_set() {
		return readInt(180);
	}

	public int get_parking_motion_sensitivity() {
		return readInt(196);
	}

	public int get_parking_motion_set() {
		return readInt(184);
	}

	public int get_parking_night_vision() {
		return readInt(508);
	}

	public int get_parking_rear_framerate() {
		return readInt(168);
	}

	public int get_parking_rear_motion_region() {
		return readInt(192);
	}

	public int get_parking_rear_quality() {
		return readInt(172);
	}

	public int get_parking_rear_resolution() {
		return readInt(164);
	}

	public int get_parking_time_limit() {
		return readInt(200);
	}

	public int get_partition_type() {
		return readInt(212);
	}

	/**
	 * The leading string fields are packed back to back: product name at 8 to 23, serial number at
	 * 24 to 39, version at 40 to 49 and reserved at 50 to 51. After them, ints resume at 52.
	 */
	public String get_product_name() {
		return readString(8, 16);
	}

	public int get_rear_brightness() {
		return readInt(88);
	}

	public int get_rear_contrast() {
		return readInt(92);
	}

	public int get_rear_framerate() {
		return readInt(80);
	}

	public int get_rear_quality() {
		return readInt(84);
	}

	public int get_rear_resolution() {
		return readInt(76);
	}

	public int get_rear_sharpness() {
		return readInt(96);
	}

	public int get_record_cevent_overwrite() {
		return readInt(132);
	}

	public int get_record_image_overwrite() {
		return readInt(148);
	}

	public int get_record_manual_overwrite() {
		return readInt(144);
	}

	public int get_record_motion_overwrite() {
		return readInt(136);
	}

	public int get_record_prevent_overwrite() {
		return readInt(140);
	}

	/**
	 * The field is only 2 bytes wide, so the result holds at most two characters after trimming.
	 */
	public String get_reserved() {
		return readString(50, 2);
	}

	public int get_security_led_mode() {
		return readInt(216);
	}

	public String get_serial_number() {
		return readString(24, 16);
	}

	/**
	 * The widest field in the record, bytes 228 to 355, which lies between the int at 224 and the
	 * micom version at 356.
	 */
	public String get_setting_path() {
		return readString(228, 128);
	}

	public int get_speed_stamp() {
		return readInt(512);
	}

	public int get_speed_unit_format() {
		return readInt(416);
	}

	/**
	 * Covers bytes 380 to 411, between the daylight offset at 376 and the date format at 412.
	 */
	public String get_tz_key() {
		return readString(380, 32);
	}

	public String get_version() {
		return readString(40, 10);
	}

	public int get_voice_detect() {
		return readInt(456);
	}

	public int get_voice_ment() {
		return readInt(108);
	}

	public int get_wdr() {
		return readInt(436);
	}

	/**
	 * Setters accept any int without range checks and write it straight into the shared array; the
	 * matching getter with the same offset returns it unchanged.
	 */
	public void set_acceleration_sensor(int acceleration_sensor) {
		writeInt(120, acceleration_sensor);
	}

	public void set_adas_car_high(int adas_car_high) {
		writeInt(468, adas_car_high);
	}

	public void set_audio_ment_volume(int audio_ment_volume) {
		writeInt(112, audio_ment_volume);
	}

	public void set_audio_record(int audio_record) {
		writeInt(100, audio_record);
	}

	public void set_audio_record_volume(int audio_record_volume) {
		writeInt(104, audio_record_volume);
	}

	public void set_av_out_mode(int av_out_mode) {
		writeInt(128, av_out_mode);
	}

	public void set_battery_12v_R_off(int battery_12v_R_off) {
		writeInt(204, battery_12v_R_off);
	}

	public void set_battery_24v_R_off(int battery_24v_R_off) {
		writeInt(208, battery_24v_R_off);
	}

	public void set_battery_auto_set(int battery_auto_set) {
		writeInt(432, battery_auto_set);
	}

	public void set_cfg_struct_version(int cfg_struct_version) {
		writeInt(4, cfg_struct_version);
	}

	/**
	 * Only stores the value passed in. Nothing in this class computes a checksum or updates it
	 * when other fields change.
	 */
	public void set_checksum(int checksum) {
		writeInt(0, checksum);
	}

	public void set_cur_language(int cur_language) {
		writeInt(428, cur_language);
	}

	public void set_date_format(int date_format) {
		writeInt(412, date_format);
	}

	public void set_daylight_offset(int daylight_offset) {
		writeInt(376, daylight_offset);
	}

	public void set_driving_guide_version(int driving_guide_version) {
		writeInt(224, driving_guide_version);
	}

	public void set_driving_shock(int driving_shock) {
		writeInt(516, driving_shock);
	}

	public void set_enable_av_out(int enable_av_out) {
		writeInt(124, enable_av_out);
	}

	public void set_enable_driving_guide(int enable_driving_guide) {
		writeInt(116, enable_driving_guide);
	}

	public void set_enable_format_sd(int enable_format_sd) {
		writeInt(220, enable_format_sd);
	}

	public void set_fcmd_onoff(int fcmd_onoff) {
		writeInt(492, fcmd_onoff);
	}

	public void set_fcws_frontal_sensitivity(int fcws_frontal_sensitivity) {
		writeInt(488, fcws_frontal_sensitivity);
	}

	public void set_fcws_onoff(int fcws_onoff) {
		writeInt(484, fcws_onoff);
	}

	public void set_front_brightness(int front_brightness) {
		writeInt(64, front_brightness);
	}

	public void set_front_constrast(int front_constrast) {
		writeInt(68, front_constrast);
	}

	public void set_front_framerate(int front_framerate) {
		writeInt(56, front_framerate);
	}

	public void set_front_quality(int front_quality) {
		writeInt(60, front_quality);
	}

	public void set_front_resolution(int front_resolution) {
		writeInt(52, front_resolution);
	}

	public void set_front_shapness(int front_shapness) {
		writeInt(72, front_shapness);
	}

	public void set_gmt_offset(int gmt_offset) {
		writeInt(372, gmt_offset);
	}

	public void set_hd_resolution(int hd_resolution) {
		writeInt(504, hd_resolution);
	}

	public void set_lcd_brightness(int lcd_brightness) {
		writeInt(420, lcd_brightness);
	}

	public void set_lcd_off_timer(int lcd_off_timer) {
		writeInt(424, lcd_off_timer);
	}

	public void set_ldws_depart_Sensitivity(int ldws_depart_Sensitivity) {
		writeInt(452, ldws_depart_Sensitivity);
	}

	public void set_ldws_depart_speed(int ldws_depart_speed) {
		writeInt(480, ldws_depart_speed);
	}

	public void set_ldws_detect(int ldws_detect) {
		writeInt(440, ldws_detect);
	}

	public void set_ldws_left_depart_Sensitivity(int ldws_left_depart_Sensitivity) {
		writeInt(472, ldws_left_depart_Sensitivity);
	}

	public void set_ldws_offset_bottom(int ldws_offset_bottom) {
		writeInt(448, ldws_offset_bottom);
	}

	public void set_ldws_offset_top(int ldws_offset_top) {
		writeInt(444, ldws_offset_top);
	}

	public void set_ldws_onoff(int ldws_onoff) {
		writeInt(500, ldws_onoff);
	}

	public void set_ldws_righ_depart_Sensitivity(int ldws_righ_depart_Sensitivity) {
		writeInt(476, ldws_righ_depart_Sensitivity);
	}

	public void set_llws_onoff(int llws_onoff) {
		writeInt(496, llws_onoff);
	}

	public void set_local_id(int local_id) {
		writeInt(460, local_id);
	}

	public void set_low_vol_shutdown(int low_vol_shutdown) {
		writeInt(464, low_vol_shutdown);
	}

	/**
	 * Because writeString keeps one byte for the terminator, at most 15 bytes of the text are
	 * stored in this 16-byte field.
	 */
	public void set_micom_version(String micom_version) {
		writeString(356, 16, micom_version);
	}

	public void set_parking_acceleration_sensor(int parking_acceleration_sensor) {
		writeInt(176, parking_acceleration_sensor);
	}

	public void set_parking_front_framerate(int parking_front_framerate) {
		writeInt(156, parking_front_framerate);
	}

	public void set_parking_front_motion_region(int parking_front_motion_region) {
		writeInt(188, parking_front_motion_region);
	}

	public void set_parking_front_quality(int parking_front_quality) {
		writeInt(160, parking_front_quality);
	}

	public void set_parking_front_resolution(int parking_front_resolution) {
		writeInt(152, parking_front_resolution);
	}

	public void set_parking_mode_set(int parking_mode_set) {
		writeInt(180, parking_mode_set);
	}

	public void set_parking_motion_sensitivity(int parking_motion_sensitivity) {
		writeInt(196, parking_motion_sensitivity);
	}

	public void set_parking_motion_set(int parking_motion_set) {
		writeInt(184, parking_motion_set);
	}

	public void set_parking_night_vision(int parking_night_vision) {
		writeInt(508, parking_night_vision);
	}

	public void set_parking_rear_framerate(int parking_rear_framerate) {
		writeInt(168, parking_rear_framerate);
	}

	public void set_parking_rear_motion_region(int parking_rear_motion_region) {
		writeInt(192, parking_rear_motion_region);
	}

	public void set_parking_rear_quality(int parking_rear_quality) {
		writeInt(172, parking_rear_quality);
	}

	public void set_parking_rear_resolution(int parking_rear_resolution) {
		writeInt(164, parking_rear_resolution);
	}

	public void set_parking_time_limit(int parking_time_limit) {
		writeInt(200, parking_time_limit);
	}

	public void set_partition_type(int partition_type) {
		writeInt(212, partition_type);
	}

	/**
	 * Writes at most 15 bytes plus a zero into bytes 8 to 23; longer names are cut, and a name
	 * ending in spaces reads back without them because readString trims.
	 */
	public void set_product_name(String product_name) {
		writeString(8, 16, product_name);
	}

	public void set_rear_brightness(int rear_brightness) {
		writeInt(88, rear_brightness);
	}

	public void set_rear_contrast(int rear_contrast) {
		writeInt(92, rear_contrast);
	}

	public void set_rear_framerate(int rear_framerate) {
		writeInt(80, rear_framerate);
	}

	public void set_rear_quality(int rear_quality) {
		writeInt(84, rear_quality);
	}

	public void set_rear_resolution(int rear_resolution) {
		writeInt(76, rear_resolution);
	}

	public void set_rear_sharpness(int rear_sharpness) {
		writeInt(96, rear_sharpness);
	}

	public void set_record_cevent_overwrite(int record_cevent_overwrite) {
		writeInt(132, record_cevent_overwrite);
	}

	public void set_record_image_overwrite(int record_image_overwrite) {
		writeInt(148, record_image_overwrite);
	}

	public void set_record_manual_overwrite(int record_manual_overwrite) {
		writeInt(144, record_manual_overwrite);
	}

	public void set_record_motion_overwrite(int record_motion_overwrite) {
		writeInt(136, record_motion_overwrite);
	}

	public void set_record_prevent_overwrite(int record_prevent_overwrite) {
		writeInt(140, record_prevent_overwrite);
	}

	/**
	 * With a width of 2, only one byte of the text survives, so "XY" is stored as X followed by a
	 * zero.
	 */
	public void set_reserved(String reserved) {
		writeString(50, 2, reserved);
	}

	public void set_security_led_mode(int security_led_mode) {
		writeInt(216, security_led_mode);
	}

	public void set_serial_number(String serial_number) {
		writeString(24, 16, serial_number);
	}

	/**
	 * Allows up to 127 bytes of path text plus the terminator in the 128-byte field.
	 */
	public void set_setting_path(String setting_path) {
		writeString(228, 128, setting_path);
	}

	public void set_speed_stamp(int speed_stamp) {
		writeInt(512, speed_stamp);
	}

	public void set_speed_unit_format(int speed_unit_format) {
		writeInt(416, speed_unit_format);
	}

	/**
	 * Stores at most 31 bytes of the key plus a zero, within bytes 380 to 411.
	 */
	public void set_tz_key(String tz_key) {
		writeString(380, 32, tz_key);
	}

	public void set_version(String version) {
		writeString(40, 10, version);
	}

	public void set_voice_detect(int voice_detect) {
		writeInt(456, voice_detect);
	}

	public void set_voice_ment(int voice_ment) {
		writeInt(108, voice_ment);
	}

	public void set_wdr(int wdr) {
		writeInt(436, wdr);
	}

	/**
	 * Renders the whole record as hex, two uppercase digits per byte, so the string is twice the
	 * array length.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Masking with 0xFF maps a signed byte such as -1 to 255, which prints as FF.
		for (int i = 0; i < data.length; i++)
			sb.append(String.format("%02X", data[i] & 0xFF));
		return sb.toString();
	}

	/**
	 * Swaps in a new backing array by reference. Later getters and setters use it, while arrays
	 * returned earlier by getBytes and copies made by getCopy stay tied to the old contents.
	 */
	public void updateString(byte[]data) {
		this.data = data;
	}
}
